/*
 * Builds a popup shown when the automatic integrity repair could not be applied, with the same
 * layout as the integrity-check warning: a header with an orange warning icon beside the inherited
 * title, then a wrapped description and an empty two-column actions row. The description text
 * comes from getMessage, which a subclass overrides to change only the message, as
 * IntegrityCheckFixExtractFailedPopup does. Each widget copies its parent's background, and is
 * first tagged with "skip.css.background" when PlatformUIUtil.isDevStyleInUse() is true.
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class IntegrityCheckFixFailedPopup extends TitledContent {
	
	public IntegrityCheckFixFailedPopup() {
		super("CodeMix can't fix integrity issue automatically");
	}
	
	@Override
	protected Label createTitle(UIHelper helper, Composite parent, int width) {
		Composite headerComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().hint(width, SWT.DEFAULT).applyTo(headerComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 10).margins(0, 0).applyTo(headerComposite);

		Label warningLabel = new Label(headerComposite, SWT.NONE);
		Image warningImage = WebIcon.lookupByID("ionicons:android-warning", false).createImage(IconColor.orange, 24);
		warningLabel.setImage(warningImage);
		// The 24-pixel icon image is tied to the label's lifetime, since SWT images must be
		// disposed explicitly.
		warningLabel.addDisposeListener(e -> warningImage.dispose());
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.CENTER);
		if (PlatformUIUtil.isDevStyleInUse()) {
			warningLabel.setData("skip.css.background", "true");
		}
		warningLabel.setBackground(parent.getBackground());

		Label label = new Label(headerComposite, SWT.WRAP);
		if (PlatformUIUtil.isDevStyleInUse()) {
			label.setData("skip.css.background", "true");
		}
		label.setBackground(parent.getBackground());
		label.setText(title);
		label.setFont(helper.getPopupHeaderFont());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(width, SWT.DEFAULT).grab(false, false)
				.applyTo(label);

		return label;
	}

	@Override
	protected void createBody(UIHelper helper, Composite contentComposite, int width) {
		Label descriptionLabel = new Label(contentComposite, SWT.WRAP);
		if (PlatformUIUtil.isDevStyleInUse()) {
			descriptionLabel.setData("skip.css.background", "true");
		}
		// Calling getMessage here, instead of using fixed text, is what lets a subclass swap the
		// description without touching the layout.
		descriptionLabel.setText(getMessage());
		descriptionLabel.setFont(helper.getSmallFont());
		descriptionLabel.setBackground(contentComposite.getBackground());
		GridDataFactory.fillDefaults().hint(width, SWT.DEFAULT).grab(true, false).applyTo(descriptionLabel);

		Composite actionsComposite = new Composite(contentComposite, SWT.NONE);
		if (PlatformUIUtil.isDevStyleInUse()) {
			actionsComposite.setData("skip.css.background", "true");
		}
		GridDataFactory.fillDefaults().grab(true, false).applyTo(actionsComposite);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(actionsComposite);
	}

	/**
	 * Default description pointing to an update; a subclass can override this to show another
	 * message while keeping the layout.
	 */
	protected String getMessage() {
		return "There is a new version of CodeMix available, the proper way to fix it will be to apply the CodeMix update.";
	}
}
