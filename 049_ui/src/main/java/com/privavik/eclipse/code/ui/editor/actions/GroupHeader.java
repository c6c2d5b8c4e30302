/*
 * Builds a header row for a group of panels: the image from ControlPanelFactory's singleton beside
 * a wrapping title in the large header font. The title is fixed at construction. createControl
 * builds a new composite under the given parent on each call.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.extensions.UIHelper;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class GroupHeader {

	private String title;

	public GroupHeader(String title) {
		this.title = title;
	}

	public Control createControl(Composite parent) {
		Composite mainComposite = new Composite(parent, SWT.NONE);
		// Under the dev style theme, each widget skips CSS background styling and copies its
		// parent's colour. The composite goes first, so the labels then copy that colour.
		if (PlatformUIUtil.isDevStyleInUse()) {
			mainComposite.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			mainComposite.setBackground(parent.getBackground());
		}
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).spacing(3, 3).applyTo(mainComposite);

		Label imgLabel = new Label(mainComposite, SWT.NONE);
		if (PlatformUIUtil.isDevStyleInUse()) {
			imgLabel.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			imgLabel.setBackground(mainComposite.getBackground());
		}
		imgLabel.setImage(ControlPanelFactory.getInstance().getImage());
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(imgLabel);

		Label titleLabel = new Label(mainComposite, SWT.WRAP);
		if (PlatformUIUtil.isDevStyleInUse()) {
			titleLabel.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			titleLabel.setBackground(mainComposite.getBackground());
		}
		titleLabel.setText(title);
		titleLabel.setFont(UIHelper.getInstance().getLargeHeaderFont());
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, true).applyTo(titleLabel);

		return mainComposite;
	}

	public String getTitle() {
		return title;
	}

}
