package com.privavik.eclipse.editor.model.javaee6.web.internal;

import org.eclipse.sapphire.modeling.ValueBindingImpl;

/**
 * The name of an others marker in an absolute ordering: the element holds no text, so the name is
 * always "others" and cannot be written.
 */
public class OrderingOtherValueBinding extends ValueBindingImpl {

	static final String OTHERS = "others"; //$NON-NLS-1$

	@Override
	public String read() {
		return OTHERS;
	}

	@Override
	public void write(String value) {
		// the marker has no name to store
	}

}
