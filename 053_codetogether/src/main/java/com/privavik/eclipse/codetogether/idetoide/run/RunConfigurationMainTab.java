/*
 * A launch configuration tab that shows only a fixed label, stores and reads no attributes, and
 * never reports itself dirty. Its icon is created lazily and released in dispose().
 */
package com.privavik.eclipse.codetogether.idetoide.run;

import com.privavik.eclipse.codetogether.webicons.IconColor;
import com.privavik.eclipse.codetogether.webicons.WebIcon;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class RunConfigurationMainTab extends AbstractLaunchConfigurationTab {

	/**
	 * Created on the first getImage() call and reused until dispose() releases it.
	 */
	private Image image;

	@Override
	public void createControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(1, false));
		
		Label l = new Label(c, SWT.NONE);
		l.setText("Managed dynamically from the CodeTogether Host.");
		
		setControl(c);
	}

	/**
	 * This method and the two that follow are empty, so opening, applying or defaulting a
	 * configuration never reads or writes any attribute.
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
	}

	@Override
	protected boolean isDirty() {
		return false;
	}

	@Override
	public String getName() {
		return "Remote Run";
	}
	
	@Override
	public Image getImage() {
		if (image != null)
			return image;
		// Assigns and returns the image in one step, so later calls return the cached instance.
		return image = WebIcon.lookupByID("fontawesome:chevron-circle-right", true).createImage(IconColor.green, 14);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// The null check keeps a repeated dispose, or one that runs before any image was created,
		// from disposing twice.
		if (image != null) {
			image.dispose();
			image = null;
		}
	}
}
