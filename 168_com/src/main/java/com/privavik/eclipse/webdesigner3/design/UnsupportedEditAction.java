package com.privavik.eclipse.webdesigner3.design;

/**
 * An edit of the design page's editor that cannot be mirrored into the source document (e.g. joining
 * or splitting nodes of different kinds).
 */
public class UnsupportedEditAction extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnsupportedEditAction(String theEditAction) {
		super("Unsupported edit action: " + theEditAction); //$NON-NLS-1$
	}
}
