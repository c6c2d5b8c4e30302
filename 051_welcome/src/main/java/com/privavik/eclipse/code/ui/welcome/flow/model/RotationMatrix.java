package com.privavik.eclipse.code.ui.welcome.flow.model;

/**
 * Rotation of a shape by the given angles (radians) about the x, y and z axes, applied in that
 * order.
 */
public class RotationMatrix {

	private final double[][] m;

	public RotationMatrix(double alpha, double beta, double gamma) {
		double[][] rx = { { 1, 0, 0 }, { 0, Math.cos(alpha), -Math.sin(alpha) }, { 0, Math.sin(alpha), Math.cos(alpha) } };
		double[][] ry = { { Math.cos(beta), 0, Math.sin(beta) }, { 0, 1, 0 }, { -Math.sin(beta), 0, Math.cos(beta) } };
		double[][] rz = { { Math.cos(gamma), -Math.sin(gamma), 0 }, { Math.sin(gamma), Math.cos(gamma), 0 }, { 0, 0, 1 } };
		m = multiply(rz, multiply(ry, rx));
	}

	private static double[][] multiply(double[][] a, double[][] b) {
		double[][] r = new double[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				r[i][j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j];
			}
		}
		return r;
	}

	public Point3D rotate(Point3D p) {
		return new Point3D(m[0][0] * p.x + m[0][1] * p.y + m[0][2] * p.z, m[1][0] * p.x + m[1][1] * p.y + m[1][2] * p.z,
				m[2][0] * p.x + m[2][1] * p.y + m[2][2] * p.z);
	}
}
