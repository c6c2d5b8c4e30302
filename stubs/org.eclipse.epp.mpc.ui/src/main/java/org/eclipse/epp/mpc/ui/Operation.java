// Stand-in for the marketplace client's operation kinds (org.eclipse.epp.mpc.ui, not on Maven Central):
// only the member the parts use.
package org.eclipse.epp.mpc.ui;

public enum Operation {
	INSTALL
}
