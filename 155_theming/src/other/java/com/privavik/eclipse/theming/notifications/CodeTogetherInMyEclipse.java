/*
 * Builds a variant of the scrolling promotion page that describes the collaboration tool inside
 * this IDE, using the header, paragraph, checklist and feature helpers of CodeTogetherEngagePage.
 * Only the intro paragraph depends on fromGitStagingView. The title and tracking suffix are fixed,
 * every feature blurb is always shown, and no opt-out checkbox is offered, so onClose has no state
 * to act on.
 */
package com.privavik.eclipse.theming.notifications;

import com.privavik.eclipse.webicons.IconColor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings("restriction")
public class CodeTogetherInMyEclipse extends CodeTogetherEngagePage {

	public CodeTogetherInMyEclipse() {
		super();
	}

	/**
	 * use this constructor when the notices have to be displayed in EGit Staging
	 * View
	 * 
	 * @param fromGitStagingView
	 */
	public CodeTogetherInMyEclipse(boolean fromGitStagingView) {
		super(fromGitStagingView);
	}

	@Override
	protected void createScrollableContent(ScrolledComposite scrolledComposite, Composite c) {
		createHeader(c, "Live share this IDE and coding sessions.");

		Label paragraph;
		if (fromGitStagingView) {
			paragraph = createParagraph(c,
					"Before pushing your code, you can review it securely in a CodeTogether session.");
		} else {
			paragraph = createParagraph(c,
					"MyEclipse with CodeTogether adds rich collaboration to your daily development.");
		}
		// The cast assumes createParagraph set GridData; changing that object in place pushes the
		// paragraph 5 pixels down at the next layout.
		GridData gd = (GridData) paragraph.getLayoutData();
		gd.verticalIndent = 5;

		Composite featuresGrid = createFeaturesGrid(c, "materialdesign:check-circle-outline", IconColor.green, 2,
				"Join in browser or IDE", "Terminals && consoles", "End-to-end encrypted", "As-you-type changes",
				"Remote content assist", "Code stays on host");
		// The cast assumes a GridLayout; the margins are changed on the grid's existing layout,
		// not on a new one.
		GridLayout gl = (GridLayout) featuresGrid.getLayout();
		gl.marginLeft = 0;
		gl.marginTop = 5;

		// section 2
		Label headerLabel = createHeader(c, "More about CodeTogether");
		// Overwrites the header's layout data with default fill and a 10-pixel top indent, which
		// separates the second section.
		GridDataFactory.fillDefaults().indent(0, 10).applyTo(headerLabel);

		createFeature(scrolledComposite, c, false, "Join from Any IDE",
				"Securely allow your peers to join from MyEclipse, VS Code, IntelliJ, and IDEs based on them-even if everyone uses a different version, or even a different IDE.");

		createFeature(scrolledComposite, c, false, "Host-Provided Intelligence",
				"Much more than a shared code editor! The host provides language smarts so everyone gets key functionality, like content assist and validation, whether joining from a browser or IDE, regardless of configuration.");

		createFeature(scrolledComposite, c, false, "Stay Together or Code Alone",
				"The host controls driving and editing privileges for the session. If permitted, participants can code or explore on their own or with any group, and even simultaneously edit files just like in Google Docs.");

		// Unlike on the announcement page, this blurb has no time check and is always shown.
		createFeature(scrolledComposite, c, false, "Shared Local Web Servers",
				"Share your web app during development for quick feedback-even before pushing your code to Git or publishing the app to your production server. End-to-end encryption keeps your code safe.");

		createFeature(scrolledComposite, c, false, "Shared Terminals & Consoles",
				"Up your collab game by letting teammates observe commands executed in the host IDE and view output of programs and unit tests. The host controls who can see these views, and can limit terminal access to read-only.");
	}

	@Override
	protected String getTrackableURLSuffix() {
		// The campaign value is constant, so pages built with either constructor report under the
		// same suffix.
		return "?utm_source=devstyle&utm_medium=inproduct&utm_campaign=dsctsta";
	}

	@Override
	protected String getTitle() {
		return "CodeTogether in MyEclipse";
	}

	/**
	 * No control on this page records a choice, so there is nothing to save.
	 */
	@Override
	public void onClose() {
		// nothing
	}
}
