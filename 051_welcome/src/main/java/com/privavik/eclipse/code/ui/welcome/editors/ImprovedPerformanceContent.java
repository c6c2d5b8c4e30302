/*
 * Welcome page about performance improvements. It stacks an intro paragraph, a one-column grid of
 * three check-marked bullet points, and a closing example inside a column about 400 pixels wide,
 * centred vertically. It uses the same nested-composite layout as the other welcome pages.
 */
package com.privavik.eclipse.code.ui.welcome.editors;

import com.privavik.eclipse.code.ui.welcome.view.AbstractContent;
import com.privavik.eclipse.code.ui.welcome.view.ContentContainer;
import com.privavik.eclipse.code.ui.welcome.view.UIHelper;
import com.privavik.eclipse.code.webicons.IconColor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ImprovedPerformanceContent extends AbstractContent {

	public ImprovedPerformanceContent(ContentContainer container) {
		super(container);
	}

	@Override
	protected Control createContent(Composite parent) {
		UIHelper helper = UIHelper.getInstance();
		Composite mainContent = helper.createComposite(parent, SWT.NONE, background);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).applyTo(mainContent);
		mainContent.setData("skip.css.background", "true");
		mainContent.setBackground(background);

		Composite centerComposite = helper.createComposite(mainContent, SWT.NONE, background);
		// Spacing of 15 pixels separates the three stacked parts, and the 3-pixel top indent
		// matches the other pages.
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 15).applyTo(centerComposite);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).hint(400, SWT.DEFAULT)
				.indent(0, 3).applyTo(centerComposite);

		Label description = new Label(centerComposite, SWT.WRAP);
		description.setData("skip.css.background", "true");
		description.setText(
				"CodeMix 3 brings with it some key performance improvements. Most noticeable with large projects, CodeMix now integrates better with Web Tools from Eclipse (WTP) ensuring that no extraneous jobs are left running.");
		// The 400-pixel width hint makes the SWT.WRAP label wrap to the column width; without a
		// hint it would lay out as one long line.
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(400, SWT.DEFAULT)
				.applyTo(description);
		description.setFont(UIHelper.getInstance().getNormalFont());
		description.setBackground(background);
		
		// This overload takes a column count (1) and a width (400), then the bullet texts as plain
		// strings rather than a map of links.
		helper.createFeaturesGrid(centerComposite, "materialdesign:check-circle-outline", IconColor.green, 1, 400, background, 
			"Stops extraneous validation done by WTP, especially on areas like node_modules.",
			"Improves performance of background jobs that run when lots of files are added to the workspace.",
			"Ensures typing and coding activities stay performant even when the system is under load.");
		
		Label bottomLabel = new Label(centerComposite, SWT.WRAP);
		bottomLabel.setData("skip.css.background", "true");
		bottomLabel.setText(
				"For example, for a large project it could take up to 5 minutes to have Eclipse stabilize after an 'npm install' - now it takes seconds.");
		// Uses the same 400-pixel wrap hint as the intro paragraph so both text blocks line up.
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(400, SWT.DEFAULT)
				.applyTo(bottomLabel);
		bottomLabel.setFont(UIHelper.getInstance().getNormalFont());
		bottomLabel.setBackground(background);

		return mainContent;
	}

}
