/*
 * A variant of the engagement page that passes true for fromGitStagingView, so the button also
 * runs the start command after nextPressed. It keeps the parent's layout and button bar but
 * replaces the title and the scrollable text. The new text is a review-focused paragraph, a
 * two-column checklist with green check icons, a second header and six feature blurbs.
 */
package com.privavik.eclipse.codetogether.ui.visuals.engagement;

import com.privavik.eclipse.webicons.IconColor;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CodeTogetherFromGitStagingAnnounce extends CodeTogetherEngagePage {

	public CodeTogetherFromGitStagingAnnounce() {
		super(true);
	}

	@Override
	protected void createScrollableContent(final ScrolledComposite scrolledComposite, Composite c) {
		createHeader(c, "Live share this IDE and coding sessions.");
		
		Label label1 = createParagraph(c, "Before pushing your code, you can review it securely in a CodeTogether Session.");
		// createParagraph must leave a GridData on the label. The 5-pixel vertical indent
		// separates the paragraph from the header.
		GridData gd = (GridData) label1.getLayoutData();
		gd.verticalIndent = 5;
		
		// Six short items laid out in two columns. The returned composite's layout is cast to
		// GridLayout so its margins can be adjusted.
		Composite featuresGrid = createFeaturesGrid(c, "materialdesign:check-circle-outline", IconColor.green, 2, "Join in browser or IDE",  "Terminals && consoles", "End-to-end encrypted", "As-you-type changes", "Remote content assist", "Code stays on host");
		GridLayout gl = (GridLayout) featuresGrid.getLayout();
		gl.marginLeft = 0;
		gl.marginTop = 5;
		
		Label headerLabel = createHeader(c, "More about CodeTogether");
		// Replaces the header's layout data with fill defaults plus a 10-pixel top indent,
		// separating it from the checklist.
		GridDataFactory.fillDefaults().indent(0, 10).applyTo(headerLabel);		

		// Every feature here passes first=false, so each title gets the smaller 4-pixel indent;
		// spacing after the header comes from the header's own indent.
		createFeature(scrolledComposite, c, false, "Free and Secure", "CodeTogether offers a free Cloud-SaaS version. No registration is required for hosting from any IDE. All sessions are end-to-end encrypted.");
		
		createFeature(scrolledComposite, c, false, "Join from Any IDE", "No need for vendor lock-in with CodeTogether! Collaborate across Eclipse, VS Code, IntelliJ, and IDEs based on them\ufffdeven if everyone uses a different version, or even a different IDE.");
		
		createFeature(scrolledComposite, c, false, "Host-Provided Intelligence", "Much more than a shared code editor! The host provides language smarts so everyone gets key functionality, like content assist and validation, whether joining from a browser or IDE, regardless of configuration.");
		
		createFeature(scrolledComposite, c, false, "Stay Together or Code Alone", "The host controls driving and editing privileges for the session. If permitted, participants can code or explore on their own or with any group, and even simultaneously edit files just like in Google Docs.");
		
		createFeature(scrolledComposite, c, false, "Shared Local Web Servers", "Share your web app during development for quick feedback\ufffdeven before pushing your code to Git or publishing the app to your production server. End-to-end encryption keeps your code safe.");

		createFeature(scrolledComposite, c, false, "Shared Terminals & Consoles", "Up your collab game by letting teammates observe commands executed in the host IDE and view output of programs and unit tests. The host controls who can see these views, and can limit terminal access to read-only.");
	}
	
	@Override
	protected String getTitle() {
		return "Review with CodeTogether";
	}
}
