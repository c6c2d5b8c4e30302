/*
 * Shows a modal dialog where the host picks session permissions: approval, cursor owner, guest
 * cursor behaviour on joining, editing, running, and (with teams) member-only access. Each choice
 * starts from the instance-scope preferences. createDialogArea builds the widgets, loads each
 * saved choice into a mode field, and wires listeners that keep those fields in step with the
 * controls. requestPermissions opens the dialog; on Start it writes the fields back to preferences
 * and wraps them in a SessionPermissions. Choosing the host-only cursor owner locks editing to the
 * host and makes guests follow the host's cursor, while remembering earlier choices so they come
 * back if another owner is picked.
 */
package com.privavik.eclipse.codetogether.ui.actions;

import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.codetogether.hq.system.SystemSetupService;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.JoinCursorMode;
import com.privavik.eclipse.codetogether.ui.SessionPermissions;
import com.privavik.eclipse.codetogether.ui.SessionPermissions.AuthorizeMode;
import com.privavik.eclipse.codetogether.ui.SessionPermissions.DriveMode;
import com.privavik.eclipse.codetogether.ui.SessionPermissions.EditMode;
import com.privavik.eclipse.codetogether.ui.SessionPermissions.RunMode;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.ui.views.MainView;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.StyledTextBuilder;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that generates the session permissions for a session
 */
public class StartSessionDialog extends Dialog {

	/**
	 * Preference keys under which requestPermissions stores the last accepted choices, which
	 * createDialogArea reads back as the dialog's initial selections.
	 */
	private static final String PREF_EDIT_MODE = "default.edit";

	private static final String PREF_DRIVE_MODE = "default.drive";

	private static final String PREF_AUTHORIZE_MODE = "default.auth";

	private static final String PREF_RUN_MODE = "default.run";

	private static final String PREF_TEAM_ONLY = "default.team.only";

	private static final String PREF_CURSOR_MODE = "default.cursor";

	/**
	 * Stored preference values: the drive mode is written as all, explicit or host; edit and run
	 * as all, team or host; authorize as prompt or auto.
	 */
	private static final String VALUE_ALL = "all";

	private static final String VALUE_TEAM = "team";

	private static final String VALUE_HOST = "host";

	private static final String VALUE_PROMPT = "prompt";

	private static final String VALUE_AUTO = "auto";

	private static final String VALUE_EXPLICIT = "explicit";

	/**
	 * Editing mode currently in effect; forced to HOST_ONLY while the host-only cursor owner is
	 * selected.
	 */
	private EditMode editMode = EditMode.ALL_PARTICIPANTS;

	/**
	 * Last editing choice loaded from preferences or made through the radios; the host-only lock
	 * does not change it, so switching the owner back restores it. Example: pick Everyone, then
	 * host-only (editMode HOST_ONLY, lastEditMode still ALL_PARTICIPANTS), then dynamic, and
	 * Everyone is selected again.
	 */
	private EditMode lastEditMode = EditMode.ALL_PARTICIPANTS;

	private DriveMode driveMode = DriveMode.SMART_MODE;

	private AuthorizeMode authorizeMode = AuthorizeMode.AUTHORIZE_PROMPT;

	/**
	 * Set only from the checkbox, which exists only when teams are available; otherwise it stays
	 * false, so saving writes false for the team-only preference.
	 */
	private boolean teamOnlySession = false;

	private Button authorizePrompt;

	private Button authorizeAuto;

	private Button editAnyone;

	/**
	 * Created only when teams are available, so every use is guarded by the teams flag.
	 */
	private Button editTeam;

	private Button editHost;

	private Button teamOnly;

	private IEclipsePreferences prefs;

	private Button runAnyone;

	/**
	 * Created only when the team run option is shown.
	 */
	private Button runTeam;

	private Button runHost;

	/**
	 * Null until createDialogArea sets it from preferences or from the SaaS rule.
	 */
	private RunMode runMode;

	private Combo join;

	private Combo driver;

	/**
	 * Join combo index saved when the host-only owner locks that combo, and restored when another
	 * owner is chosen. -1 means nothing is saved, as when the dialog opens already in host-only
	 * mode; the combo then stays on following the host's cursor.
	 */
	private int joinWas = -1;

	/**
	 * Null until createDialogArea runs; then loaded from preferences, forced to JOIN_CURSOR_SHARED
	 * in host-only mode, and updated by the join listener.
	 */
	private JoinCursorMode cursorMode;

	/**
	 * Creates the permission dialog
	 * 
	 * @param parentShell The parent shell
	 */
	public StartSessionDialog(Shell parentShell) {
		super(parentShell);
		// With blocking on, open() returns only after the dialog closes, so requestPermissions can
		// read the chosen fields right afterwards.
		setBlockOnOpen(true);
		// Instance-scope preference node that keeps the defaults between sessions.
		prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.codetogether.ui");
	}

	/**
	 * Pops up the dialog and returns the user-chosen permissions.
	 * 
	 * @return The permissions or null if the user chose not to select any
	 */
	public static SessionPermissions requestPermissions() {
		StartSessionDialog dialog = new StartSessionDialog(PlatformUIUtil.getActiveShell());
		// open() returns OK only when Start, the relabelled OK button, is pressed; cancelling or
		// closing returns null and leaves preferences untouched.
		if (dialog.open() == Dialog.OK) {
			dialog.prefs.put(PREF_AUTHORIZE_MODE, (dialog.authorizeMode == AuthorizeMode.AUTHORIZE_PROMPT) ? VALUE_PROMPT : VALUE_AUTO);
			// SMART_MODE is stored as "all" and any mode other than explicit or smart as "host",
			// which is how createDialogArea reads them back.
			dialog.prefs.put(PREF_DRIVE_MODE, (dialog.driveMode == DriveMode.EXPLICIT_MODE) ? VALUE_EXPLICIT
					: ((dialog.driveMode == DriveMode.SMART_MODE) ? VALUE_ALL : VALUE_HOST));
			dialog.prefs
					.put(PREF_EDIT_MODE, (dialog.editMode == EditMode.ALL_PARTICIPANTS) ? VALUE_ALL : ((dialog.editMode == EditMode.TEAM_ONLY) ? VALUE_TEAM : VALUE_HOST));
			dialog.prefs.put(PREF_RUN_MODE, (dialog.runMode == RunMode.ALL_PARTICIPANTS) ? VALUE_ALL : ((dialog.runMode == RunMode.TEAM_ONLY) ? VALUE_TEAM : VALUE_HOST));
			dialog.prefs.putBoolean(PREF_TEAM_ONLY, dialog.isTeamOnlySession());
			// Stored as the enum constant name, which createDialogArea turns back into a mode
			// through JoinCursorMode.valueOf.
			dialog.prefs.put(PREF_CURSOR_MODE, dialog.cursorMode().name());
			try {
				// Writes the node to its backing store; any failure is swallowed, so the
				// permissions are still returned even if the defaults were not persisted.
				dialog.prefs.flush();
			} catch (Exception e) {
			}
			// Built from the fields the listeners last set rather than from the widgets, which are
			// disposed once the dialog has closed.
			return new SessionPermissions(dialog.editMode, dialog.driveMode, dialog.runMode, dialog.authorizeMode, dialog.isTeamOnlySession(), dialog.cursorMode());
		} else {
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.
	 * Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Start CodeTogether Session");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.
	 * widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The button keeps its OK id, so clicking Start still makes open() return Dialog.OK.
		Button start = getButton(OK);
		start.setText("Start");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.
	 * Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite mainComposite = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().spacing(5, 4).margins(10, 10).applyTo(mainComposite);

		Label iconLabel = new Label(mainComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(iconLabel);
		iconLabel.setImage(CodeTogetherCore.getDefault().getImage("images/codetogether-logo.png"));
		// This background is passed to every styled text so the text areas match the dialog's
		// colour.
		Color background = iconLabel.getBackground();

		// The 420 width hint set here is replaced below by a measured width.
		StyledTextBuilder description = createStyledText(background, mainComposite, GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(420, -1).indent(0, 5).create());
		description.addText("Start ");
		description.addLink("hosting", () -> PlatformUIUtil.openLink("https://www.product.example/docs/getting-started/#hosting"));
		description.addText(" then ");
		description.addLink("invite",
				() -> PlatformUIUtil.openLink("https://www.product.example/docs/getting-started/#inviting"));
		description.addText(" peers to code with you from their IDE or browser. Source is ");
		description.addLink("end-to-end", () -> PlatformUIUtil.openLink("https://www.product.example/download/security/"));
		description.addText(" encrypted and stays on this system.");
		description.addParagraphBreak();

		// Computed once and captured by the driver listener below; when false, no team radios and
		// no team-only checkbox are created.
		boolean teams = TeamManager.getInstance().isEnabledConnectedAndHasTeams();
		if (teams) {
			description.addBold("Approval");
			description.addText(":");
			description.addItalics(" Authorize non-project member participants as they join?");
		} else {
			description.addBold("Approval");
			description.addText(":");
			description.addItalics(" Authorize participants as they join the session?");
		}

		description.applyNow();

		StyledText descText = description.getStyledText();
		// Measures the first sentence in the description's own font and uses its pixel width as
		// the wrap width, so the paragraph wraps at that length. The GC is disposed right after
		// because it holds a native resource.
		GC gc = new GC(descText);
		gc.setFont(descText.getFont());
		((GridData) descText.getLayoutData()).widthHint = gc.textExtent("Start hosting then invite peers to code with you from their IDE or browser. ", 1073741824).x;
		gc.dispose();

		Composite radioGroup = new Composite(mainComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(radioGroup);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).spacing(5, 4).margins(0, 0).applyTo(radioGroup);

		authorizePrompt = new Button(radioGroup, SWT.RADIO);
		authorizeAuto = new Button(radioGroup, SWT.RADIO);
		// A missing preference defaults to prompt; any stored value other than "prompt" selects
		// automatic approval.
		if (VALUE_PROMPT.equals(prefs.get(PREF_AUTHORIZE_MODE, VALUE_PROMPT))) {
			authorizeAuto.setSelection(false);
			authorizePrompt.setSelection(true);
			authorizeMode = AuthorizeMode.AUTHORIZE_PROMPT;
		} else {
			authorizePrompt.setSelection(false);
			authorizeAuto.setSelection(true);
			authorizeMode = AuthorizeMode.AUTHORIZE_AUTOMATIC;
		}
		// Each radio clears the other and sets authorizeMode when selected, keeping the field in
		// step with the buttons.
		setupRadio(authorizePrompt, "Authorize via prompt", () -> authorizeMode = AuthorizeMode.AUTHORIZE_PROMPT, authorizeAuto);
		setupRadio(authorizeAuto, "Accept automatically", () -> authorizeMode = AuthorizeMode.AUTHORIZE_AUTOMATIC, authorizePrompt);

		StyledTextBuilder builder = createStyledText(background, mainComposite, GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(0, 8).create());
		builder.addBold("Virtual Cursors");
		builder.addText(":");
		builder.addItalics(" How should cursors behave?");
		builder.applyNow();

		Composite joinComposite = new Composite(mainComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(joinComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).spacing(5, 4).margins(0, 0).applyTo(joinComposite);

		builder = createStyledText(background, joinComposite, GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(0, 2).create());
		builder.addText("Cursor owner:");
		builder.applyNow();

		// Combo indices map to drive modes in this order: 0 dynamic (SMART_MODE), 1 explicit, 2
		// host only. The driver listener and the preference reading below depend on this order.
		driver = new Combo(joinComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		driver.add("Dynamic driver based on activity (recommended)");
		driver.add("Explicitly assigned driver (strong-style pairing)");
		driver.add("Only host has a cursor (presentation mode)");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(driver);

		builder = createStyledText(background, joinComposite, GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(0, 2).create());
		builder.addText("When joining:");
		builder.applyNow();

		// Indices 0, 1 and 2 stand for JOIN_CURSOR_ASK, JOIN_CURSOR_SHARED and
		// JOIN_CURSOR_PERSONAL, as mapped by the join listener and the preference switch below.
		join = new Combo(joinComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		join.add("Guests decide cursor behavior (recommended)");
		join.add("Guests follow your cursor");
		join.add("Guests have their own cursor");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(join);

		// Both "all" and "team" select the dynamic driver, "explicit" selects explicit, and any
		// other stored value falls through to host-only. This runs before the cursor and editing
		// sections because both check driveMode.
		if (VALUE_ALL.equals(prefs.get(PREF_DRIVE_MODE, VALUE_ALL)) || VALUE_TEAM.equals(prefs.get(PREF_DRIVE_MODE, VALUE_ALL))) {
			driver.select(0);
			driveMode = DriveMode.SMART_MODE;
		} else if (VALUE_EXPLICIT.equals(prefs.get(PREF_DRIVE_MODE, VALUE_ALL))) {
			driver.select(1);
			driveMode = DriveMode.EXPLICIT_MODE;
		} else {
			// host-mode
			driveMode = DriveMode.HOST_ONLY;
			// Host-only mode ignores the stored cursor preference: guests follow the host, and the
			// join combo is locked on that choice.
			cursorMode = JoinCursorMode.JOIN_CURSOR_SHARED;
			join.setEnabled(false);
			join.select(1);
			driver.select(2);
		}

		// The listener touches the editing radios, which are created further down. That works
		// because it runs only on user selection, after the whole dialog area is built.
		driver.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				switch (driver.getSelectionIndex()) {
				case 0:
					driveMode = DriveMode.SMART_MODE;
					join.setEnabled(true);
					// When coming back from host-only mode, this puts back the join choice saved
					// at that point and clears the marker so it is not restored twice.
					if (joinWas >= 0) {
						join.select(joinWas);
						cursorMode = JoinCursorMode.fromNumeric(joinWas);
						joinWas = -1;
					}
					editAnyone.setEnabled(true);
					if (teams) {
						editTeam.setEnabled(true);
					}
					editHost.setEnabled(true);
					// Only ALL_PARTICIPANTS and TEAM_ONLY are restored; if lastEditMode is
					// HOST_ONLY, the host radio stays selected and editMode stays HOST_ONLY.
					if (lastEditMode == EditMode.ALL_PARTICIPANTS) {
						editMode = EditMode.ALL_PARTICIPANTS;
						editAnyone.setSelection(true);
						if (teams) {
							editTeam.setSelection(false);
						}
						editHost.setSelection(false);
					}
					if (lastEditMode == EditMode.TEAM_ONLY) {
						editMode = EditMode.TEAM_ONLY;
						editAnyone.setSelection(false);
						if (teams) {
							editTeam.setSelection(true);
						}
						editHost.setSelection(false);
					}
					break;
				// Same steps as case 0; only the drive mode set differs.
				case 1:
					// explicit mode
					driveMode = DriveMode.EXPLICIT_MODE;
					join.setEnabled(true);
					if (joinWas >= 0) {
						join.select(joinWas);
						cursorMode = JoinCursorMode.fromNumeric(joinWas);
						joinWas = -1;
					}
					editAnyone.setEnabled(true);
					if (teams) {
						editTeam.setEnabled(true);
					}
					editHost.setEnabled(true);
					if (lastEditMode == EditMode.ALL_PARTICIPANTS) {
						editMode = EditMode.ALL_PARTICIPANTS;
						editAnyone.setSelection(true);
						if (teams) {
							editTeam.setSelection(false);
						}
						editHost.setSelection(false);
					}
					if (lastEditMode == EditMode.TEAM_ONLY) {
						editMode = EditMode.TEAM_ONLY;
						editAnyone.setSelection(false);
						if (teams) {
							editTeam.setSelection(true);
						}
						editHost.setSelection(false);
					}
					break;
				case 2:
					// host-only
					driveMode = DriveMode.HOST_ONLY;
					// Saves the guest cursor choice before forcing it to following the host, so
					// case 0 or 1 can restore it.
					joinWas = join.getSelectionIndex();
					cursorMode = JoinCursorMode.JOIN_CURSOR_SHARED;
					join.select(1);
					join.setEnabled(false);
					// The editing radios are disabled and forced to host only; lastEditMode is
					// left alone so the earlier choice can come back.
					editAnyone.setEnabled(false);
					if (teams) {
						editTeam.setEnabled(false);
					}
					editHost.setEnabled(false);
					// force just edit to host
					if (editMode != EditMode.HOST_ONLY) {
						editMode = EditMode.HOST_ONLY;
						editAnyone.setSelection(false);
						if (teams) {
							editTeam.setSelection(false);
						}
						editHost.setSelection(true);
					}
					break;
				}
			}
		});

		if (driveMode != DriveMode.HOST_ONLY) {
			join.select(0);
			// The stored name defaults to JOIN_CURSOR_ASK and must be a JoinCursorMode constant
			// name, as requestPermissions writes it; valueOf throws IllegalArgumentException for
			// any other string.
			cursorMode = JoinCursorMode.valueOf(prefs.get(PREF_CURSOR_MODE, JoinCursorMode.JOIN_CURSOR_ASK.name()));
			switch (cursorMode) {
			case JOIN_CURSOR_ASK:
				join.select(0);
				break;
			case JOIN_CURSOR_SHARED:
				join.select(1);
				break;
			case JOIN_CURSOR_PERSONAL:
				join.select(2);
				break;
			}
		}

		join.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				switch (join.getSelectionIndex()) {
				case 0:
					cursorMode = JoinCursorMode.JOIN_CURSOR_ASK;
					break;
				case 1:
					cursorMode = JoinCursorMode.JOIN_CURSOR_SHARED;
					break;
				case 2:
					cursorMode = JoinCursorMode.JOIN_CURSOR_PERSONAL;
					break;
				}
			}
		});

		builder = createStyledText(background, mainComposite, GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(0, 8).create());
		builder.addBold("Editing");
		builder.addText(":");
		builder.addItalics(" Who can edit files you are sharing?");
		builder.applyNow();

		radioGroup = new Composite(mainComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(radioGroup);
		// With teams there are three radios sized to their content; without teams, two equal-width
		// columns.
		GridLayoutFactory.fillDefaults().numColumns(teams ? 3 : 2).equalWidth(!teams).spacing(5, 4).margins(0, 0).applyTo(radioGroup);

		editAnyone = new Button(radioGroup, SWT.RADIO);
		if (teams) {
			editTeam = new Button(radioGroup, SWT.RADIO);
		}
		editHost = new Button(radioGroup, SWT.RADIO);

		// A host-only drive always forces host editing, whatever the stored preference. A stored
		// "team" is honoured only when the team radio exists, so without teams it becomes host
		// only.
		if (driveMode != DriveMode.HOST_ONLY && VALUE_ALL.equals(prefs.get(PREF_EDIT_MODE, VALUE_ALL))) {
			editHost.setSelection(false);
			if (teams) {
				editTeam.setSelection(false);
			}
			editAnyone.setSelection(true);
			editMode = EditMode.ALL_PARTICIPANTS;
		} else if (driveMode != DriveMode.HOST_ONLY && teams && VALUE_TEAM.equals(prefs.get(PREF_EDIT_MODE, VALUE_ALL))) {
			editHost.setSelection(false);
			editTeam.setSelection(true);
			editAnyone.setSelection(false);
			editMode = EditMode.TEAM_ONLY;
		} else {
			editAnyone.setSelection(false);
			if (teams) {
				editTeam.setSelection(false);
			}
			editHost.setSelection(true);
			editMode = EditMode.HOST_ONLY;
		}

		// Seeds the restore value used by the driver listener. After a host-only start this is
		// HOST_ONLY, so switching the owner away keeps host editing.
		lastEditMode = editMode;
		// The edit radios set both editMode and lastEditMode, because these are the user's own
		// choices.
		setupRadio(editAnyone, teams ? "Everyone" : "Everyone can edit files", () -> editMode = lastEditMode = EditMode.ALL_PARTICIPANTS, editHost);
		if (teams) {
			setupRadio(editTeam, "You && project members", () -> editMode = lastEditMode = EditMode.TEAM_ONLY, editHost);
		}
		setupRadio(editHost, teams ? "Only you" : "Only you can edit files", () -> editMode = lastEditMode = EditMode.HOST_ONLY, editAnyone);
		// Opening in host-only mode disables all the edit radios, with host only already selected
		// above.
		if (driveMode == DriveMode.HOST_ONLY) {
			// lock in editing to just "only you"
			editAnyone.setEnabled(false);
			if (teams) {
				editTeam.setEnabled(false);
			}
			editHost.setEnabled(false);
		}

		builder = createStyledText(background, mainComposite, GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(0, 8).create());
		builder.addBold("Run/Unit Test");
		builder.addText(":");
		// The team run option needs both connected teams and a SaaS setup. teamsDisabled marks
		// SaaS without teams, which shows the paid plan link and locks running to everyone.
		boolean showRunTeamsOption = teams && SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).isSaaS();
		boolean teamsDisabled = !teams && SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).isSaaS();

		builder.addItalics(" Who can run launches and unit tests?");
		if (teamsDisabled) {
			builder.addText(" ");
			builder.addLink("Paid Plan", () -> PlatformUIUtil.openLink("https://www.product.example/pricing"));
			builder.addText(" required");
		}
		builder.applyNow();

		radioGroup = new Composite(mainComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(radioGroup);
		GridLayoutFactory.fillDefaults().numColumns(showRunTeamsOption ? 3 : 2).equalWidth(!showRunTeamsOption).spacing(5, 4).margins(0, 0).applyTo(radioGroup);

		runAnyone = new Button(radioGroup, SWT.RADIO);
		if (showRunTeamsOption) {
			runTeam = new Button(radioGroup, SWT.RADIO);
		}
		runHost = new Button(radioGroup, SWT.RADIO);

		// In that locked case the run preference is ignored and runMode is ALL_PARTICIPANTS.
		if (teamsDisabled) {
			runMode = RunMode.ALL_PARTICIPANTS;
			runHost.setEnabled(false);
			if (showRunTeamsOption) {
				runTeam.setEnabled(false);
			}
			runAnyone.setEnabled(true);
			runHost.setSelection(false);
			runAnyone.setSelection(true);
		} else if (VALUE_ALL.equals(prefs.get(PREF_RUN_MODE, VALUE_ALL))) {
			runHost.setSelection(false);
			if (showRunTeamsOption) {
				runTeam.setSelection(false);
			}
			runAnyone.setSelection(true);
			runMode = RunMode.ALL_PARTICIPANTS;
		} else if (showRunTeamsOption && VALUE_TEAM.equals(prefs.get(PREF_RUN_MODE, VALUE_ALL))) {
			runHost.setSelection(false);
			runTeam.setSelection(true);
			runAnyone.setSelection(false);
			runMode = RunMode.TEAM_ONLY;
		} else {
			runAnyone.setSelection(false);
			if (showRunTeamsOption) {
				runTeam.setSelection(false);
			}
			runHost.setSelection(true);
			runMode = RunMode.HOST_ONLY;
		}

		setupRadio(runAnyone, showRunTeamsOption ? "Everyone" : "Everyone can trigger remotely", () -> runMode = RunMode.ALL_PARTICIPANTS, runHost);
		if (showRunTeamsOption) {
			setupRadio(runTeam, teams ? "You && project members" : "Project members", () -> runMode = RunMode.TEAM_ONLY, runHost);
		}
		setupRadio(runHost, showRunTeamsOption ? "Only you" : "Only you can run actions", () -> runMode = RunMode.HOST_ONLY, runAnyone);

		if (teams) {
			builder = createStyledText(background, mainComposite, GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(0, 8).create());
			builder.addBold("Limit Access");
			builder.addText(":");
			builder.addItalics(" Allow only project members to join?");
			builder.applyNow();

			radioGroup = new Composite(mainComposite, SWT.NONE);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(radioGroup);
			GridLayoutFactory.fillDefaults().numColumns(1).equalWidth(true).spacing(5, 4).margins(0, 0).applyTo(radioGroup);

			teamOnly = new Button(radioGroup, SWT.CHECK);
			teamOnly.setText("Restrict session to project members");
			// Defaults to false when missing. While it is set, the approval radios are disabled,
			// and the listener below enables them again when it is unchecked; authorizeMode keeps
			// its value either way.
			teamOnlySession = prefs.getBoolean(PREF_TEAM_ONLY, false);
			if (teamOnlySession) {
				authorizeAuto.setEnabled(false);
				authorizePrompt.setEnabled(false);
			}
			teamOnly.setSelection(teamOnlySession);
			teamOnly.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					teamOnlySession = teamOnly.getSelection();
					authorizeAuto.setEnabled(!teamOnlySession);
					authorizePrompt.setEnabled(!teamOnlySession);
					super.widgetSelected(e);
				}
			});
		}

		return mainComposite;
	}

	/**
	 * @return true if this is a team-only session
	 */
	public boolean isTeamOnlySession() {
		return teamOnlySession;
	}

	/**
	 * Sets the radio's label and layout, and adds a listener that, on selection, deselects the
	 * listed other buttons and runs the action that updates the matching mode field.
	 */
	private void setupRadio(Button radio, String text, Runnable run, Button... others) {
		radio.setText(text);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(radio);
		radio.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event to a radio both when it gains and when it loses
				// selection, so this check limits the action to the newly chosen button.
				if (radio.getSelection()) {
					for (Button next : others) {
						next.setSelection(false);
					}
					run.run();
				}
			}
		});
	}

	/**
	 * Creates a read-only, wrapping StyledText with no margins, styled for the current theme, and
	 * wraps it in a StyledTextBuilder; callers add segments and finish with applyNow.
	 */
	private StyledTextBuilder createStyledText(Color background, Composite parent, GridData gd) {
		StyledText styledText;

		// The dark theme uses MainView.UnstyledStyledText with a light grey foreground (RGB 240,
		// 240, 240) so the text reads on a dark background.
		if (PlatformUIUtil.isEclipseDarkTheme()) {
			styledText = new MainView.UnstyledStyledText(parent, SWT.WRAP | SWT.READ_ONLY);
			styledText.setForeground(new Color(Display.getDefault(), 240, 240, 240));
		} else {
			styledText = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY);
		}
		styledText.setBackground(background);

		styledText.setMargins(0, 0, 0, 0);
		// When the dev style is in use, the widget is tagged with skip.css.background and takes
		// the parent's background instead of the one passed in.
		if (PlatformUIUtil.isDevStyleInUse()) {
			styledText.setData("skip.css.background", "true");
			styledText.setBackground(parent.getBackground());
		}
		styledText.setLayoutData(gd);
		return new StyledTextBuilder(styledText);
	}

	/**
	 * Accessor used by requestPermissions; returns null if createDialogArea never ran.
	 */
	private JoinCursorMode cursorMode() {
		return cursorMode;
	}
}
