/*
 * Builds the scrollable body of a promotional page from helpers inherited from
 * CodeTogetherEngagePage: a header, an intro paragraph, a two-column grid of checked feature
 * labels, a second header and a list of longer feature descriptions. The fromGitStagingView flag
 * picks which intro sentence is shown. After several helper calls the code casts the returned
 * control's layout data or layout to GridData or GridLayout, so those helpers must set them or the
 * casts throw ClassCastException.
 */
package com.privavik.eclipse.theming.notifications;

import com.privavik.eclipse.webicons.IconColor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CodeTogetherInMyEclipse extends CodeTogetherEngagePage {

	public CodeTogetherInMyEclipse() {
	}
	
	/**
	 * The flag goes to the superclass, and createScrollableContent reads fromGitStagingView to
	 * choose the intro paragraph.
	 */
	public CodeTogetherInMyEclipse(boolean fromGitStagingView) {
		super(fromGitStagingView);
	}

	@Override
	protected void createScrollableContent(ScrolledComposite scrolledComposite, Composite c) {
		createHeader(c, "Live share this IDE and coding sessions.");

		Label paragraph;		
		if (fromGitStagingView) {
			paragraph = createParagraph(c, "Before pushing your code, you can review it securely in a CodeTogether session.");
		} else {
			paragraph = createParagraph(c, "MyEclipse with CodeTogether adds rich collaboration to your daily development.");
		}
		// The paragraph already carries GridData from createParagraph, so it is changed in place
		// and a 5-pixel gap is added below the header.
		GridData gd = (GridData) paragraph.getLayoutData();
		gd.verticalIndent = 5;
		// The grid uses 2 columns, so the six labels fill three rows. In SWT label text a single &
		// marks a mnemonic, so && is needed to show one literal ampersand.
		Composite featuresGrid = createFeaturesGrid(c, "materialdesign:check-circle-outline", IconColor.green, 2, 
				"Join in browser or IDE", "Terminals && consoles", "End-to-end encrypted",
				"As-you-type changes", "Remote content assist", "Code stays on host");
		// Setting the left margin to zero lines the grid up with the paragraph text above it, and
		// the top margin of 5 pixels separates the two.
		GridLayout gl = (GridLayout) featuresGrid.getLayout();
		gl.marginLeft = 0;
		gl.marginTop = 5;

		Label headerLabel = createHeader(c, "More about CodeTogether");
		// This replaces whatever layout data createHeader set with fill defaults plus a 10-pixel
		// vertical indent, which sets this header apart from the feature grid.
		GridDataFactory.fillDefaults().indent(0, 10).applyTo(headerLabel);
		
		// The features appear in call order, and each call also gets the scrolled composite
		// alongside the content composite.
		createFeature(scrolledComposite, c, false, "Join from Any IDE", "Securely allow your peers to join from MyEclipse, VS Code, IntelliJ, and IDEs based on them-even if everyone uses a different version, or even a different IDE.");
		createFeature(scrolledComposite, c, false, "Host-Provided Intelligence", "Much more than a shared code editor! The host provides language smarts so everyone gets key functionality, like content assist and validation, whether joining from a browser or IDE, regardless of configuration.");
		createFeature(scrolledComposite, c, false, "Stay Together or Code Alone", "The host controls driving and editing privileges for the session. If permitted, participants can code or explore on their own or with any group, and even simultaneously edit files just like in Google Docs.");
		createFeature(scrolledComposite, c, false, "Shared Local Web Servers", "Share your web app during development for quick feedback-even before pushing your code to Git or publishing the app to your production server. End-to-end encryption keeps your code safe.");
		createFeature(scrolledComposite, c, false, "Shared Terminals && Consoles", "Up your collab game by letting teammates observe commands executed in the host IDE and view output of programs and unit tests. The host controls who can see these views, and can limit terminal access to read-only.");
	}
	
	@Override
	protected String getTrackableURLSuffix() {
		return "?utm_source=devstyle&utm_medium=inproduct&utm_campaign=dsctsta";
	}

	@Override
	protected String getTitle() {
		return "CodeTogether in MyEclipse";
	}
	
	/**
	 * There is nothing to release here, so clicking the close icon only advances the controller
	 * via nextPage.
	 */
	@Override
	public void onClose() {
	}
}
