package com.privavik.eclipse.code.common.core.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * SWT helpers for this plug-in's pages.
 */
public class PlatformSWTUtil {

	/**
	 * A wrapping label that fills the row horizontally and spans the given number of columns of a
	 * grid layout.
	 */
	public static Label createWrapLabel(Composite parent, String text, int span) {
		return createWrapLabel(parent, text, span, SWT.DEFAULT);
	}

	/**
	 * As above; widthHint is the width at which the text wraps (SWT.DEFAULT for the parent's width).
	 */
	public static Label createWrapLabel(Composite parent, String text, int span, int widthHint) {
		Label label = new Label(parent, SWT.WRAP);
		label.setFont(parent.getFont());
		label.setText(text);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		gd.widthHint = widthHint;
		label.setLayoutData(gd);
		return label;
	}
}
