package com.privavik.eclipse.modeling.action;

import org.eclipse.jface.action.Action;

/**
 * Lays a modeling editor's diagram out anew: runs the layout the editor hands in.
 */
public class AutoLayoutAction extends Action {

	public static final String ID = "com.privavik.eclipse.modeling.action.autolayoutaction"; //$NON-NLS-1$

	public static final String TEXT = "Auto Layout"; //$NON-NLS-1$

	private final Runnable layout;

	public AutoLayoutAction(Runnable layout) {
		super(TEXT);
		this.layout = layout;
		setId(ID);
	}

	public void run() {
		layout.run();
	}
}
