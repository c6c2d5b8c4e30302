/*
 * Builds the body of a titled popup announcing a validate-and-lint action: a wrapping intro line,
 * then a two-column row with a 16-pixel check icon and its description. The icon image is created
 * on each call and disposed along with its label. When isDevStyleInUse reports true, each widget
 * is excluded from CSS background styling and given the content composite's background.
 */
package com.privavik.eclipse.code.ui.editor.actions;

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

public class ValidationPopupContent extends TitledContent {

	public ValidationPopupContent() {
		super("New in CodeMix");
	}

	@Override
	protected void createBody(UIHelper helper, Composite contentComposite, int width) {
		Label descriptionLabel = new Label(contentComposite, SWT.WRAP);
		descriptionLabel.setText("Now available in the CodeMix context bar:");
		descriptionLabel.setFont(helper.getDialogFont());
		// hint(width, -1) fixes the wrap width to the given width and lets the height follow the
		// text.
		GridDataFactory.fillDefaults().hint(width, -1).grab(true, false).applyTo(descriptionLabel);

		Composite actionsComposite = new Composite(contentComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(actionsComposite);
		// The horizontal spacing of 3 is the same 3 subtracted below from the description's width
		// hint.
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(3, 7).numColumns(2).applyTo(actionsComposite);

		Label validationIconLabel = new Label(actionsComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(validationIconLabel);
		Image controlPanelIcon = getValidationIcon();
		validationIconLabel.setImage(controlPanelIcon);
		// The image is created here, so it is disposed when the label that shows it is disposed.
		validationIconLabel.addDisposeListener(e -> controlPanelIcon.dispose());

		Label validationDescription = new Label(actionsComposite, SWT.WRAP);
		validationDescription.setFont(helper.getDialogFont());
		validationDescription.setText("Validate and/or lint this project");
		// The description gets the width left after the icon and the 3-pixel gap; for example, a
		// width of 300 and an icon 16 pixels wide give 281.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
				.hint(width - controlPanelIcon.getBounds().width - 3, -1).applyTo(validationDescription);

		// Fix up for css
		if (PlatformUIUtil.isDevStyleInUse()) {
			// Each widget is marked to skip CSS background styling and given the content
			// background, so that all rows match the popup.
			descriptionLabel.setData("skip.css.background", "true");
			descriptionLabel.setBackground(contentComposite.getBackground());
			actionsComposite.setData("skip.css.background", "true");
			actionsComposite.setBackground(contentComposite.getBackground());
			validationIconLabel.setData("skip.css.background", "true");
			validationIconLabel.setBackground(contentComposite.getBackground());
			validationDescription.setData("skip.css.background", "true");
			validationDescription.setBackground(contentComposite.getBackground());
		}
	}

	private Image getValidationIcon() {
		// The icon colour follows the theme: orange when dark, blue otherwise, at size 16.
		return WebIcon.lookupByID("materialdesign:check-all", true).createImage(PlatformUIUtil.isEclipseOrDevStyleDark() ? IconColor.orange : IconColor.blue, 16);
	}
}
