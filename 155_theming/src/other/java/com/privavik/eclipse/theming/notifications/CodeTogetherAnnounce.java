/*
 * Builds a scrolling promotion page for a live collaboration tool, with wording that depends on
 * whether it appears in the Git staging view or elsewhere. createScrollableContent lays out a
 * header, an intro paragraph, a checklist grid and a run of feature blurbs, using helpers
 * inherited from CodeTogetherEngagePage. The same fromGitStagingView flag picks the title and the
 * tracking query suffix. In the staging view, when the tool is not installed, a checkbox sets
 * disableCTNotices, which onClose later reads to turn promotions off.
 */
package com.privavik.eclipse.theming.notifications;

import com.privavik.eclipse.theming.ui.internal.CodeTogetherHook;
import com.privavik.eclipse.webicons.IconColor;

import java.text.MessageFormat;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings("restriction")
public class CodeTogetherAnnounce extends CodeTogetherEngagePage {
	/**
	 * Set only by the opt-out checkbox, so it stays false on any page where that checkbox is not
	 * created.
	 */
	protected boolean disableCTNotices;

	public CodeTogetherAnnounce() {
		super();
	}

	/**
	 * use this constructor when the notices have to be displayed in EGit Staging
	 * View
	 * 
	 * @param fromGitStagingView
	 */
	public CodeTogetherAnnounce(boolean fromGitStagingView) {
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
					MessageFormat.format("Do you like {0}? You will love CodeTogether!", productName));
		}
		// The cast assumes createParagraph gave the label GridData; changing that object in place
		// moves the paragraph 5 pixels down on the next layout.
		GridData gd = (GridData) paragraph.getLayoutData();
		gd.verticalIndent = 5;

		Composite featuresGrid = createFeaturesGrid(c, "materialdesign:check-circle-outline", IconColor.green, 2,
				"Join in browser or IDE", "Terminals && consoles", "End-to-end encrypted", "As-you-type changes",
				"Remote content assist", "Code stays on host");
		// The cast assumes the grid uses a GridLayout; a zero left margin and a 5-pixel top margin
		// change the grid's own spacing.
		GridLayout gl = (GridLayout) featuresGrid.getLayout();
		gl.marginLeft = 0;
		gl.marginTop = 5;

		// The opt-out is offered only in the staging view and only while the tool is absent;
		// without it, onClose has nothing to act on.
		if (fromGitStagingView && !isCTInstalled()) {
			Button stopAskingCheck = new Button(c, SWT.CHECK);
			stopAskingCheck.setFont(controller.getDialogFont());
			stopAskingCheck.setText("Disable notices about CodeTogether");
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).indent(0, 5).applyTo(stopAskingCheck);
			stopAskingCheck.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The field follows the latest check state, so unticking the box before
					// closing cancels the opt-out.
					disableCTNotices = stopAskingCheck.getSelection();
				}
			});
		}

		// section 2
		Label headerLabel = createHeader(c, "More about CodeTogether");
		// Replaces the header's layout data with default fill plus a 10-pixel top indent, which
		// sets the second section apart.
		GridDataFactory.fillDefaults().indent(0, 10).applyTo(headerLabel);

		createFeature(scrolledComposite, c, false, "Free and Secure",
				"CodeTogether offers a free Cloud-SaaS version. No registration is required for hosting from any IDE. All sessions are end-to-end encrypted.");

		createFeature(scrolledComposite, c, false, "Join from Any IDE",
				"No need for vendor lock-in with CodeTogether! Collaborate across Eclipse, VS Code, IntelliJ, and IDEs based on them-even if everyone uses a different version, or even a different IDE.");

		createFeature(scrolledComposite, c, false, "Host-Provided Intelligence",
				"Much more than a shared code editor! The host provides language smarts so everyone gets key functionality, like content assist and validation, whether joining from a browser or IDE, regardless of configuration.");

		createFeature(scrolledComposite, c, false, "Stay Together or Code Alone",
				"The host controls driving and editing privileges for the session. If permitted, participants can code or explore on their own or with any group, and even simultaneously edit files just like in Google Docs.");

		// 4.1 release date
		if (System.currentTimeMillis() > CodeTogetherHook.ct_4_1_releaseDate.getTimeInMillis()) {
			createFeature(scrolledComposite, c, false, "Shared Local Web Servers",
					"Share your web app during development for quick feedback-even before pushing your code to Git or publishing the app to your production server. End-to-end encryption keeps your code safe.");
		}

		createFeature(scrolledComposite, c, false, "Shared Terminals & Consoles",
				"Up your collab game by letting teammates observe commands executed in the host IDE and view output of programs and unit tests. The host controls who can see these views, and can limit terminal access to read-only.");
	}

	@Override
	protected String getTrackableURLSuffix() {
		// Appends UTM query parameters; only the campaign value changes with the view.
		return "?utm_source=devstyle&utm_medium=inproduct&utm_campaign=" + (fromGitStagingView ? "dsctnot" : "dsctsta");
	}

	@Override
	protected String getTitle() {
		if (fromGitStagingView) {
			return "Review with CodeTogether";
		} else {
			return "Announcing CodeTogether";
		}
	}

	@Override
	public void onClose() {
		// A write happens only when the box is ticked, and the value passed is then always false,
		// so closing can switch promotions off but never back on.
		if (disableCTNotices) {
			CodeTogetherHook.setAllowCodeTogetherPromotion(!disableCTNotices);
		}
	}
	
}
