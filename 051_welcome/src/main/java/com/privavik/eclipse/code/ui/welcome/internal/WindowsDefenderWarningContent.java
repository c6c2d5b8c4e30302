/*
 * Popup content that warns that Windows Defender is scanning the development environment.
 * createTitle builds a two-column header with an orange warning icon beside the fixed title, and
 * createBody adds a wrapping explanation and a "Fix it" link. The link closes the popup and then
 * hands control to WindowsDefenderCheckService, which opens the fix dialog.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.intro.popups.content.TitledContent;
import com.privavik.eclipse.intro.popups.content.UIHelper;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * Content for the popup warning that informs the user that Windows Defender is
 * scanning the development environment.
 */
public class WindowsDefenderWarningContent extends TitledContent {

	/**
	 * The title is fixed here, so this content needs no configuration parameters.
	 */
	public WindowsDefenderWarningContent() {
		super("Windows Defender Performance"); //$NON-NLS-1$
	}

	@Override
	protected Label createTitle(UIHelper helper, Composite parent, int width) {
		Composite headerComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().hint(width, SWT.DEFAULT).applyTo(headerComposite);
		// Two columns keep the icon and the title on the same row with 10 pixels between them.
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 10).margins(0, 0).applyTo(headerComposite);

		Label warningLabel = new Label(headerComposite, SWT.NONE);
		// The icon is looked up by id and rendered orange at 24 pixels; the image is created here,
		// so its dispose listener frees it when the label goes away.
		final Image warningImage = WebIcon.lookupByID("ionicons:android-warning", false).createImage(IconColor.orange, 24); //$NON-NLS-1$
		warningLabel.setImage(warningImage);
		warningLabel.addDisposeListener(e -> warningImage.dispose());
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.CENTER);
		if (PlatformUIUtil.isDevStyleInUse()) {
			warningLabel.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The background is copied from the parent so the header blends with the popup instead of
		// showing a default widget color.
		warningLabel.setBackground(parent.getBackground());

		Label label = new Label(headerComposite, SWT.WRAP);
		if (PlatformUIUtil.isDevStyleInUse()) {
			label.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		label.setBackground(parent.getBackground());

		label.setText(title);
		label.setFont(helper.getPopupHeaderFont());
		// The width hint makes the wrapping title break across lines within the popup width.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(width, SWT.DEFAULT).grab(false, false)
				.applyTo(label);

		return label;
	}

	@Override
	protected void createBody(UIHelper helper, Composite contentComposite, int width) {
		Label descriptionLabel = new Label(contentComposite, SWT.WRAP);
		if (PlatformUIUtil.isDevStyleInUse()) {
			descriptionLabel.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		descriptionLabel.setText(
				"Windows Defender is scanning files in this development environment. This can significantly slow down both start-up time of the IDE and project build times. Click below to learn how to fix this."); //$NON-NLS-1$
		descriptionLabel.setFont(helper.getSmallFont());
		descriptionLabel.setBackground(contentComposite.getBackground());
		GridDataFactory.fillDefaults().hint(width, SWT.DEFAULT).grab(true, false).applyTo(descriptionLabel);

		// The two-column row holds the single "Fix it" link, which is aligned right and grabs the
		// spare width.
		Composite actionsComposite = new Composite(contentComposite, SWT.NONE);
		if (PlatformUIUtil.isDevStyleInUse()) {
			actionsComposite.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		GridDataFactory.fillDefaults().grab(true, false).applyTo(actionsComposite);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(actionsComposite);

		Link link = new Link(actionsComposite, SWT.NO_FOCUS);
		link.setText("<a>Fix it</a>"); //$NON-NLS-1$
		link.setFont(helper.getPopupLinkFont());
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The popup is acknowledged and closed first, and only then is the fix dialog
				// opened, so the two are not on screen together.
				popupCallback.acknowledgeAndClose();
				WindowsDefenderCheckService.getInstance().openFixDialog();
			}
		});
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(true, false).applyTo(link);
	}
}
