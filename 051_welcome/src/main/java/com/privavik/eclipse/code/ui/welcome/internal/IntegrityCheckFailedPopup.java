/*
 * Builds the content of a popup that warns that the installation failed an integrity check and
 * will be repaired automatically. It extends TitledContent and overrides its two hooks:
 * createTitle lays out a header holding an orange warning icon beside the inherited title text,
 * and createBody adds a wrapped description and an empty two-column actions row. Each widget
 * copies its parent's background, and when PlatformUIUtil.isDevStyleInUse() is true it is first
 * tagged with the "skip.css.background" data key.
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

public class IntegrityCheckFailedPopup extends TitledContent {
	
	public IntegrityCheckFailedPopup() {
		super("CodeMix Install Might Be Corrupted");
	}
	
	@Override
	protected Label createTitle(UIHelper helper, Composite parent, int width) {
		// The header is a two-column grid with no margins: column one holds the icon and column
		// two the wrapped title, and the width hint keeps the whole header at the popup width.
		Composite headerComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().hint(width, SWT.DEFAULT).applyTo(headerComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 10).margins(0, 0).applyTo(headerComposite);

		Label warningLabel = new Label(headerComposite, SWT.NONE);
		Image warningImage = WebIcon.lookupByID("ionicons:android-warning", false).createImage(IconColor.orange, 24);
		warningLabel.setImage(warningImage);
		// SWT images hold native resources, so the icon is disposed together with the label that
		// shows it.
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

		// The text label, not the header composite, is what is returned as the title.
		return label;
	}

	@Override
	protected void createBody(UIHelper helper, Composite contentComposite, int width) {
		Label descriptionLabel = new Label(contentComposite, SWT.WRAP);
		if (PlatformUIUtil.isDevStyleInUse()) {
			descriptionLabel.setData("skip.css.background", "true");
		}
		descriptionLabel.setText("This CodeMix installation failed our plugin integrity check. This is commonly caused due to a network issue, or Eclipse restart during a previous plugin download. CodeMix will attempt to fix it automatically");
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

}
