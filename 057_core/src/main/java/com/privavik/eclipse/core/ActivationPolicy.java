package com.privavik.eclipse.core;

/**
 * Which trials and activations the installation may start. No trial policy ships with this
 * build: each answer is no.
 */
public final class ActivationPolicy {

	private ActivationPolicy() {
	}

	/** Whether an activation is due. */
	public static boolean TT__11232323lkjasdf() {
		return false;
	}

	/** Professional trial allowed. */
	public static boolean TP__11232323lkjasdf() {
		return false;
	}

	/** Blue trial allowed. */
	public static boolean TB__11232323lkjasdf() {
		return false;
	}

	/** Spring trial allowed. */
	public static boolean TS__20090319() {
		return false;
	}

	public static boolean checkPolicy() {
		return false;
	}
}
