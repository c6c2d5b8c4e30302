/*
 * Hyperlink that, under the dev style, opts out of CSS background styling and takes its parent's
 * background; the empty checkSubclass lets SWT accept this subclass.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class UnstyledHyperlink extends Hyperlink {

	public UnstyledHyperlink(Composite parent, int style) {
		super(parent, style);
		if (PlatformUIUtil.isDevStyleInUse()) {
			setData("skip.css.background", "true");
			setBackground(parent.getBackground());
		}
	}

	protected void checkSubclass() {
	}

}
