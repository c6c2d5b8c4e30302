/*
 * Fills the inherited CodeTogether promotion page with announcement content, and changes the
 * title, tracking suffix and wording depending on whether the page was opened from the Git staging
 * view. When it was opened from that view and CodeTogether is not installed, a checkbox is added
 * whose state is kept in disableCTNotices. onClose then turns that state into a stored preference
 * through CodeTogetherHook.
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

@SuppressWarnings( "restriction" )
public class CodeTogetherAnnounce extends CodeTogetherEngagePage {

	public CodeTogetherAnnounce() {
		super();
	}

	public CodeTogetherAnnounce( boolean fromGitStagingView ) {
		super( fromGitStagingView );
	}

	/**
	 * Changed only by the checkbox listener, so it stays false whenever the checkbox is not
	 * created.
	 */
	protected boolean disableCTNotices;

	@Override
	protected void createScrollableContent( final ScrolledComposite scrolledComposite,
			Composite c ) {
		createHeader( c, "Live share this IDE and coding sessions." );

		Label label1;
		if( fromGitStagingView ) {
			label1 = createParagraph( c, "Before pushing your code, you can review it securely in a CodeTogether session." );
		} else {
			label1 = createParagraph( c, MessageFormat.format(
					"Do you like {0}? You will love CodeTogether!", productName ) );
		}
		// The paragraph label already carries GridData from createParagraph, so the cast changes
		// its indent in place rather than replacing the layout data.
		GridData gd = (GridData) label1.getLayoutData();
		gd.verticalIndent = 5;

		Composite featuresGrid = createFeaturesGrid( c,
				"materialdesign:check-circle-outline", IconColor.green, 2,
				"Join in browser or IDE",
				"Terminals && consoles",
				"End-to-end encrypted",
				"As-you-type changes",
				"Remote content assist",
				"Code stays on host" );
		// The grid's layout is assumed to be a GridLayout; a zero left margin lines the feature
		// list up with the paragraphs above it.
		GridLayout gl = (GridLayout) featuresGrid.getLayout();
		gl.marginLeft = 0;
		gl.marginTop = 5;

		// The opt-out checkbox appears only for the Git staging entry point, and only when the
		// CodeTogether UI bundle is absent.
		if( fromGitStagingView && !isCTInstalled() ) {
			Button stopAskingCheck = new Button( c, SWT.CHECK );
			stopAskingCheck.setFont( controller.getDialogFont() );
			stopAskingCheck.setText( "Disable notices about CodeTogether" );
			GridDataFactory.fillDefaults()
					.align( SWT.FILL, SWT.CENTER )
					.indent( 0, 5 )
					.applyTo( stopAskingCheck );

			stopAskingCheck.addSelectionListener( new SelectionAdapter() {
				@Override
				public void widgetSelected( SelectionEvent e ) {
					// Copies the current checked state, so unchecking the box before closing sets
					// the flag back to false.
					disableCTNotices = stopAskingCheck.getSelection();
				}
			} );
		}

		Label headerLabel = createHeader( c, "More about CodeTogether" );
		GridDataFactory.fillDefaults().indent( 0, 10 ).applyTo( headerLabel );

		createFeature( scrolledComposite, c, false,
				"Free and Secure", "CodeTogether offers a free Cloud-SaaS version. No registration is required for hosting from any IDE. All sessions are end-to-end encrypted." );
		createFeature( scrolledComposite, c, false,
				"Join from Any IDE", "No need for vendor lock-in with CodeTogether! Collaborate across Eclipse, VS Code, IntelliJ, and IDEs based on them-even if everyone uses a different version, or even a different IDE." );
		createFeature( scrolledComposite, c, false,
				"Host-Provided Intelligence", "Much more than a shared code editor! The host provides language smarts so everyone gets key functionality, like content assist and validation, whether joining from a browser or IDE, regardless of configuration." );
		createFeature( scrolledComposite, c, false,
				"Stay Together or Code Alone", "The host controls driving and editing privileges for the session. If permitted, participants can code or explore on their own or with any group, and even simultaneously edit files just like in Google Docs." );
		// The "Shared Local Web Servers" entry is listed only once the current time is past the
		// release date held by CodeTogetherHook.
		if( System.currentTimeMillis() > CodeTogetherHook.ct_4_1_releaseDate
				.getTimeInMillis() ) {
			createFeature( scrolledComposite, c, false,
					"Shared Local Web Servers", "Share your web app during development for quick feedback-even before pushing your code to Git or publishing the app to your production server. End-to-end encryption keeps your code safe." );
		}
		createFeature( scrolledComposite, c, false,
				"Shared Terminals && Consoles", "Up your collab game by letting teammates observe commands executed in the host IDE and view output of programs and unit tests. The host controls who can see these views, and can limit terminal access to read-only." );

	}

	@Override
	protected String getTrackableURLSuffix() {
		// The campaign value depends on the entry point; for example, opening from the Git staging
		// view gives "...utm_campaign=dsctnot".
		return "?utm_source=devstyle&utm_medium=inproduct&utm_campaign="
				+ ( ( fromGitStagingView ) ? "dsctnot" : "dsctsta" );
	}

	@Override
	protected String getTitle() {
		if( fromGitStagingView ) {
			return "Review with CodeTogether";
		}
		return "Announcing CodeTogether";
	}

	@Override
	public void onClose() {
		// Writes the preference only when the box is checked, and then always passes false. An
		// unchecked box therefore leaves the stored setting as it was rather than switching
		// promotion back on.
		if( disableCTNotices ) {
			CodeTogetherHook.setAllowCodeTogetherPromotion( !disableCTNotices );
		}
	}

}
