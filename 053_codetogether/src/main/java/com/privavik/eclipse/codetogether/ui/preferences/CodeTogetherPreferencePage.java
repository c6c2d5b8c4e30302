/*
 * Preference page that shows an introductory text with action links and edits several boolean
 * options and the user's display name. Every option lives in one instance-scope preference node
 * that the static getters also read, each getter supplying its own default while its key is
 * absent. createContents builds the widgets from the current values. performOk writes the checkbox
 * states back, saves the name through ProjectsAuthenticationService when the page is valid,
 * flushes the node and, if offering on selection is checked, calls CodeTogetherStartup. The name
 * field is rechecked on every edit but only required while TeamManager reports itself enabled.
 */
package com.privavik.eclipse.codetogether.ui.preferences;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.ui.CodeTogetherStartup;
import com.privavik.eclipse.codetogether.ui.ProjectsAuthenticationService;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.ui.views.MainView;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.StyledTextBuilder;

import java.net.URL;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class CodeTogetherPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Keys in the shared node; until a value is saved, the getters below return their built-in
	 * defaults.
	 */
	public static final String OFFER_ON_SELECTION = "offer.on.selection";

	public static final String SHOW_STATUS_LABEL = "codetogether.show.editor.status.label";

	public static final String PREF_TRUST_ALL = "codetogether.trust.all.ssl";

	public static final String PREF_SHOW_STAGING_ICON = "codetogether.show.staging.icon";

	public static final String PREF_REVEAL_TERMINAL = "codetogether.terminal.revealOnGuestActivity";

	/**
	 * Static, so the getters work without an instance of the page and read the same node the page
	 * writes.
	 */
	private static IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.codetogether.ui");

	private Button offerOnSelection;

	private Button trustAllCerts;

	private Button revealTerminal;

	private Button showEditorStatus;

	private Text userNameText;

	private Button showIconInGitStagingButton;

	public CodeTogetherPreferencePage() {
		super("CodeTogether");
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	public static boolean isOfferOnSelection() {
		return prefs.getBoolean(OFFER_ON_SELECTION, true);
	}

	public static boolean isShowStatusLabel() {
		return prefs.getBoolean(SHOW_STATUS_LABEL, true);
	}

	/**
	 * Unlike the other options, this one defaults to false.
	 */
	public static boolean isTurstAllSelection() {
		return prefs.getBoolean(PREF_TRUST_ALL, false);
	}

	public static boolean isShowStagingAreaIcon() {
		return prefs.getBoolean(PREF_SHOW_STAGING_ICON, true);
	}

	public static boolean isRevealTerminalOnGuestActivity() {
		return prefs.getBoolean(PREF_REVEAL_TERMINAL, true);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite body = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(body);
		GridLayoutFactory.fillDefaults().margins(10, 10).spacing(5, 10).applyTo(body);

		Image logoImg = CodeTogetherCore.getDefault().getImage("images/codetogether-logo.png");
		Label label = new Label(body, SWT.NONE);
		label.setImage(logoImg);
		GridDataFactory.swtDefaults().applyTo(label);
		StyledText styledText;
		// With the dark theme, a MainView.UnstyledStyledText with a fixed light grey foreground
		// (240, 240, 240) replaces the plain StyledText.
		if (PlatformUIUtil.isEclipseDarkTheme()) {
			styledText = new MainView.UnstyledStyledText(body, SWT.WRAP | SWT.READ_ONLY);
			styledText.setForeground(new Color(Display.getDefault(), 240, 240, 240));
		} else {
			styledText = new StyledText(body, SWT.WRAP | SWT.READ_ONLY);
		}

		styledText.setBackground(label.getBackground());
		styledText.setMargins(0, 0, 0, 0);
		// With the dev style active, both widgets are marked with skip.css.background and take the
		// body's background instead of the label's.
		if (PlatformUIUtil.isDevStyleInUse()) {
			label.setData("skip.css.background", "true");
			label.setBackground(body.getBackground());
			styledText.setData("skip.css.background", "true");
			styledText.setBackground(body.getBackground());
		}
		// The 300-pixel width hint gives the wrapping read-only text a preferred width rather than
		// one long line.
		GridDataFactory.fillDefaults().grab(true, false).hint(300, -1).applyTo(styledText);
		StyledTextBuilder builder = new StyledTextBuilder(styledText);
		builder.addText("With ");
		builder.addLink("product.example", () -> {
			IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
			try {
				IWebBrowser browser = support.getExternalBrowser();
				browser.openURL(new URL("https://www.product.example"));
			} catch (Exception t) {
				CodeTogetherCore.log(t);
			}
		});
		builder.addText(
				" you can share a link to your peers and let them code with you, right with the source in this IDE. No need for them to setup anything else!");
		builder.addParagraphBreak();

		builder.addText(
				"Simply have your peers join from their IDE or open the link in any modern web browser and you can take turns coding. You always have context on what is being changed.");
		builder.addParagraphBreak();
		builder.addText("Start a coding session by clicking to ");
		builder.addBold("Host Session");
		builder.addText(" in the ");
		builder.addLink("CodeTogether View", () -> {
			try {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.showView("com.privavik.eclipse.codetogether.ui.main");
			} catch (PartInitException e) {
				CodeTogetherCore.log(e);
			}
		});
		builder.addText(
				" or when selecting a few lines of text in a source editor, pause for a moment and you'll be given the option of starting a session.");
		builder.addParagraphBreak();
		builder.addText("If you have remembered devices to connect immediately, you can ");
		builder.addLink("forget them", () -> {
			CodeTogetherCore.forgetRememberedDevices();
			MessageDialog.openInformation(PlatformUIUtil.getActiveShell(), "Devices Forgotten",
					"Any devices previously remembered to join have been forgotten and will need to be authorized the next time joining this host.");
		});
		builder.addText(" at any time.");
		// The reset link appears only when a cursor choice is stored under join.remember.cursor.
		String val = prefs.get("join.remember.cursor", null);
		if (val != null) {
			builder.addParagraphBreak();
			builder.addLink("Ask when joining", () -> {
				// Removing the key and flushing brings the join prompt back; a failing flush is
				// ignored and the confirmation still shows.
				prefs.remove("join.remember.cursor");
				try {
					prefs.flush();
				} catch (Exception t) {
				}
				MessageDialog.openInformation(PlatformUIUtil.getActiveShell(), "Prompt Enabled",
						"You will now be asked again when joining sessions if you prefer a personal or shared cursor.");
			});
			builder.addText(" sessions to use a shared or personal cursor.");
		}

		builder.applyNow();

		Composite userNameComp = new Composite(body, SWT.NONE);
		GridDataFactory.fillDefaults().indent(0, 5).applyTo(userNameComp);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(userNameComp);

		Label userNameLabel = new Label(userNameComp, SWT.NONE);
		userNameLabel.setText("Your name:");
		GridDataFactory.fillDefaults().grab(false, false).applyTo(userNameLabel);
		userNameText = new Text(userNameComp, SWT.BORDER | SWT.SINGLE);
		// The field starts with the name currently held by ProjectsAuthenticationService.
		userNameText.setText(ProjectsAuthenticationService.getInstance().getUserName(""));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(userNameText);

		offerOnSelection = new Button(body, SWT.CHECK);
		offerOnSelection.setText("Show shortcut for CodeTogether when selecting multiple lines in editor");
		offerOnSelection.setSelection(isOfferOnSelection());
		GridDataFactory.swtDefaults().indent(0, 5).applyTo(offerOnSelection);

		showEditorStatus = new Button(body, SWT.CHECK);
		showEditorStatus.setText("Show collaboration status in editor");
		showEditorStatus.setSelection(isShowStatusLabel());
		GridDataFactory.swtDefaults().indent(0, 5).applyTo(showEditorStatus);

		showIconInGitStagingButton = new Button(body, SWT.CHECK);
		GridDataFactory.swtDefaults().indent(0, 5).applyTo(showIconInGitStagingButton);
		showIconInGitStagingButton.setText("Show review icon in Git Staging area");
		showIconInGitStagingButton.setSelection(isShowStagingAreaIcon());

		revealTerminal = new Button(body, SWT.CHECK);
		revealTerminal.setText("Bring terminal to front when a guest types in it (host only)");
		revealTerminal.setSelection(isRevealTerminalOnGuestActivity());
		GridDataFactory.swtDefaults().indent(0, 5).applyTo(revealTerminal);

		Composite backendComp = new Composite(body, SWT.NONE);
		GridDataFactory.fillDefaults().indent(0, 5).applyTo(backendComp);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(backendComp);
		trustAllCerts = new Button(backendComp, SWT.CHECK);
		trustAllCerts.setText("Trust all SSL certificates for On-Premises connections");
		trustAllCerts.setSelection(isTurstAllSelection());
		GridDataFactory.swtDefaults().span(2, 1).applyTo(trustAllCerts);

		// Validity is computed once for the initial text and then again on every change to the
		// name field.
		setValid(isValidPage());
		userNameText.addModifyListener(e -> setValid(isValidPage()));

		return body;
	}

	/**
	 * Clears any earlier error first, so a message from a previous check does not stay once the
	 * name becomes valid.
	 */
	private boolean isValidPage() {
		setErrorMessage(null);
		return isValidUserName();
	}

	/**
	 * A blank or whitespace-only name is rejected only while TeamManager is enabled; otherwise any
	 * name, even an empty one, passes.
	 */
	private boolean isValidUserName() {
		if (!TeamManager.getInstance().isEnabled()) {
			return true;
		}
		String userName = userNameText.getText().trim();
		if (userName.isEmpty()) {
			setErrorMessage("Please enter your name");
			return false;
		}
		return true;
	}

	@Override
	public boolean performOk() {
		prefs.putBoolean(OFFER_ON_SELECTION, offerOnSelection.getSelection());
		prefs.putBoolean(SHOW_STATUS_LABEL, showEditorStatus.getSelection());
		prefs.putBoolean(PREF_TRUST_ALL, trustAllCerts.getSelection());
		prefs.putBoolean(PREF_REVEAL_TERMINAL, revealTerminal.getSelection());
		// The staging-icon key is written only when the checkbox differs from the current
		// effective value, so leaving it at the default true keeps the key unset.
		if (isShowStagingAreaIcon() != showIconInGitStagingButton.getSelection()) {
			prefs.putBoolean(PREF_SHOW_STAGING_ICON, showIconInGitStagingButton.getSelection());
		}
		// The name is stored only when the page is valid, the trimmed text is non-empty and it
		// differs from the current name, so an unchanged name causes no setUserName call.
		if (isValid()) {
			String userName = userNameText.getText().trim();
			if (!userName.isEmpty() && !userName.equals(ProjectsAuthenticationService.getInstance().getUserName(""))) {
				ProjectsAuthenticationService.getInstance().setUserName(userName);
			}
		}
		// Persists the node; a failing flush is ignored and the method still returns true, closing
		// the page.
		try {
			prefs.flush();
		} catch (Exception t) {
		}
		// Only the checked state triggers ensureOfferingOnSelection; unchecking just stores false.
		if (offerOnSelection.getSelection()) {
			CodeTogetherStartup.ensureOfferingOnSelection();
		}
		return true;
	}
}
