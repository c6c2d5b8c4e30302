/*
 * Lets the user choose which checks to run on a project (an external build task, generic
 * validation of other files, and linting) and then starts the chosen participants. The constructor
 * reads the project's stored settings and caches the participants from the given
 * BuildTaskParticipant. createDialogArea builds checkboxes seeded from those settings, and each
 * checkbox listener copies its state into a boolean field and calls updateButton. updateButton
 * uses checkButton, so it can only run after createButtonsForButtonBar has made that button, which
 * JFace does after the dialog area. Check Now may save the choices and then passes the three flags
 * to the static perform, which triggerValidationFor also calls directly when the project remembers
 * its choices.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.core.languages.ProjectValidationSettings;
import com.privavik.eclipse.code.core.languages.ValidationSettingsService;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.ui.tasks.BuildTaskParticipant;
import com.privavik.eclipse.code.ui.tasks.IValidationParticipant;
import com.privavik.eclipse.code.ui.tasks.TasksService;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ValidationDialog extends Dialog {

	/**
	 * Supplies the project and every participant, and is passed on when the dialog reopens itself
	 * after a watch or stop link is clicked.
	 */
	private BuildTaskParticipant participant;
	/**
	 * Per-project settings: read for the initial checkbox states, and written back by Check Now
	 * only when remember is set.
	 */
	private ProjectValidationSettings settings;

	/**
	 * Created only when the build participant exists and is available; otherwise it stays null and
	 * ngBuild keeps its false default.
	 */
	private Button ngBuildCheck;
	private Button validateOtherCheck;
	private Button lintCheck;
	private Button rememberCheck;
	private Button checkButton;
	/**
	 * These three flags mirror the checkboxes and are what Check Now hands to perform; they start
	 * false, so an option that is absent or disabled is never run.
	 */
	protected boolean ngBuild = false;
	protected boolean validateOtherFiles = false;
	protected boolean linting = false;
	/**
	 * Seeded in createButtonsForButtonBar and updated by the remember checkbox; decides whether
	 * Check Now saves the flags.
	 */
	private boolean remember;
	private IValidationParticipant buildParticipant;
	private IValidationParticipant watchParticipant;
	private IValidationParticipant lintParticipant;
	private IValidationParticipant validationParticipant;
	/**
	 * Created lazily by the first link and shared by every later link in this dialog.
	 */
	private Cursor handCursor;
	/**
	 * Colour of the underlined link text: a fixed light blue on the dark theme, the system link
	 * colour otherwise.
	 */
	public Color linkColor;

	protected ValidationDialog(Shell parentShell, BuildTaskParticipant participant) {
		super(parentShell);
		linkColor = PlatformUIUtil.isEclipseDarkTheme() ? new Color(Display.getDefault(), 111, 197, 238) : Display.getDefault().getSystemColor(SWT.COLOR_LINK_FOREGROUND);
		this.participant = participant;
		// Settings are looked up from the participant's project, so participant must not be null
		// here.
		settings = ValidationSettingsService.getInstance().getProjectSettingsFor(participant.getProject());
		// Build, watch and lint participants may be null and createDialogArea checks for that; the
		// validation participant is used without any check.
		buildParticipant = participant.getBuildParticipant();
		watchParticipant = participant.getWatchParticipant();
		lintParticipant = participant.getLintParticipant();
		validationParticipant = participant.getValidationParticipant();
	}

	// Overridden methods

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Check for Project Issues");
		super.configureShell(newShell);
		// Seeded here rather than in createDialogArea because configureShell runs when the shell
		// is created, before the dialog area, so the checkbox built later picks up this value.
		validateOtherFiles = settings.isGenericValidationEnabled();
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// Main composite

		Composite mainComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(10, 10).spacing(0, 15).applyTo(mainComposite);

		// Introduction

		Label description = new Label(mainComposite, SWT.WRAP);
		description.setText("Choose the desired approaches to use when validating this project. "
				+ "Defaults for this dialog can be set on the project Properties > CodeMix > Linting && Validation page.");
		// A 400-pixel width hint makes the description wrap instead of widening the dialog; -1
		// leaves the height to be computed.
		GridDataFactory.fillDefaults().hint(400, -1).align(SWT.FILL, SWT.CENTER).applyTo(description);
		description.setFont(UIHelper.getInstance().getNormalFont());

		// Validation options

		Composite validateComp = new Composite(mainComposite, SWT.NONE);
		validateComp.setFont(UIHelper.getInstance().getNormalBoldFont());
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(validateComp);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 10).applyTo(validateComp);

		Composite validationOptions = new Composite(validateComp, SWT.NONE);
		// Two columns let a checkbox sit beside its watch or stop link; rows without a link span
		// both columns.
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 4).numColumns(2).applyTo(validationOptions);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(validationOptions);

		Label validationLabel = new Label(validationOptions, SWT.NONE);
		validationLabel.setFont(UIHelper.getInstance().getNormalBoldFont());
		validationLabel.setText("Validation");
		GridDataFactory.fillDefaults().span(2, 0).applyTo(validationLabel);

		// While an external watch runs, the watch row is shown as a grayed, disabled checkbox with
		// a (stop) link beside it, and no build checkbox is made, so ngBuild stays false.
		if (participant.isWatchingExternal()) {
			createCheck(validationOptions, watchParticipant.getLabel(), 10, 1, false, true);
			String text = "(stop)";
			// Start 0 and length 6 underline the whole "(stop)"; the action closes this dialog and
			// opens a new one for the same participant so the rows are rebuilt from its new state.
			StyledText link = createStyledLink(validationOptions, text, 0, text.length(), () -> {
				participant.stopWatchingExternal();
				close();
				ValidationDialog validatonDialog = new ValidationDialog(PlatformUIUtil.getActiveShell(), participant);
				validatonDialog.open();
			});
			link.setToolTipText("Stop watching this project");
			GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(link);
			validateOtherCheck = createCheck(validationOptions, validationParticipant.getLabel(), 10, validateOtherFiles);
		} else {
			if (buildParticipant != null) {
				if (!buildParticipant.isAvailable()) {
					// An unavailable build task becomes a disabled row spanning both columns, and
					// ngBuild is left false.
					createCheck(validationOptions, buildParticipant.getLabel(), 10, 2, false, true);
				} else {
					ngBuild = settings.isExternalBuildEnabled();
					// With a watch link following, the checkbox takes one column and the link the
					// other; otherwise the checkbox spans both.
					int hSpan = watchParticipant != null ? 1 : 2;
					ngBuildCheck = createCheck(validationOptions, buildParticipant.getLabel(), 10, hSpan, ngBuild, false);
					ngBuildCheck.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							ngBuild = ngBuildCheck.getSelection();
							updateButton();
						}
					});
					if (watchParticipant != null) {
						String text = "or watch";
						// Only "watch" is underlined: in "or watch" the range starts at indexOf,
						// which is 3, with length 5, so "or " stays plain.
						StyledText link = createStyledLink(validationOptions, text, text.indexOf("watch"), "watch".length(), () -> {
							watchParticipant.performNow();
							close();
							ValidationDialog validatonDialog = new ValidationDialog(PlatformUIUtil.getActiveShell(), participant);
							validatonDialog.open();
						});
						link.setToolTipText("Start watching");
						GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(link);
					}
				}
				validateOtherCheck = createCheck(validationOptions, validationParticipant.getLabel(), 10, validateOtherFiles);
			} else {
				validateOtherCheck = createCheck(validationOptions, validationParticipant.getLabel(), 10, validateOtherFiles);
				// Without a build participant the validation row comes first, followed by a
				// disabled notice.
				createCheck(validationOptions, "No external build task configured", 10, 2, false, true);
			}
		}
		// Every branch above assigns validateOtherCheck, so the listener can be attached without a
		// null check.
		validateOtherCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				validateOtherFiles = validateOtherCheck.getSelection();
				updateButton();
			}
		});

		if (lintParticipant != null) {

			Composite lintingComposite = new Composite(validateComp, SWT.NONE);
			GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 4).applyTo(lintingComposite);

			Label lintingLabel = new Label(lintingComposite, SWT.NONE);
			lintingLabel.setFont(UIHelper.getInstance().getNormalBoldFont());
			lintingLabel.setText("Linting");
			GridDataFactory.fillDefaults().span(2, 0).applyTo(lintingLabel);

			// An unavailable lint task becomes a disabled row, and linting stays false.
			if (!lintParticipant.isAvailable()) {
				createCheck(lintingComposite, lintParticipant.getLabel(), 10, 2, false, true);
			} else {
				linting = settings.isLintingEnabled();
				lintCheck = createCheck(lintingComposite, lintParticipant.getLabel(), 10, linting);
				lintCheck.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						linting = lintCheck.getSelection();
						updateButton();
					}
				});
			}
		} else {
			// Without a lint participant the notice goes into the validation grid instead of a
			// separate Linting section.
			createCheck(validationOptions, "No optional lint task configured", 10, 2, false, true);
		}

		// Done

		return mainComposite;
	}

	/**
	 * Short form: the checkbox spans both columns and stays enabled.
	 */
	private Button createCheck(Composite parent, String string, int indent, boolean checked) {
		return createCheck(parent, string, indent, 2, checked, false);
	}

	/**
	 * grayed marks a row as informational: it is shown grayed and disabled so the user cannot
	 * toggle it, and every caller that passes grayed also passes checked as false.
	 */
	private Button createCheck(Composite parent, String string, int indent, int hSpan, boolean checked, boolean grayed) {
		Button check = new Button(parent, SWT.CHECK | SWT.NO_FOCUS);
		if (grayed) {
			check.setGrayed(grayed);
			check.setEnabled(false);
		}
		check.setSelection(checked);
		check.setText(string);
		check.setFont(UIHelper.getInstance().getNormalFont());
		GridDataFactory.fillDefaults().indent(indent, 0).span(hSpan, 1).align(SWT.LEFT, SWT.CENTER).applyTo(check);
		return check;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// Add a column for the remember check button

		((GridLayout) parent.getLayout()).numColumns++;

		// Remember check button

		remember = settings.isRememberValidationSettings();
		// The button bar's grid gained a column above so that this checkbox fits beside the
		// button; JFace's createButton adds a column of its own for each button.
		rememberCheck = new Button(parent, SWT.CHECK);
		rememberCheck.setSelection(remember);
		rememberCheck.setFont(UIHelper.getInstance().getNormalFont());
		rememberCheck.setText("Remember for this project");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(rememberCheck);
		rememberCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				remember = rememberCheck.getSelection();
			}
		});

		// Check Now button

		checkButton = createButton(parent, SWT.NONE, "Check Now", true);
		// super is not called, so Check Now is the only push button. Its id, SWT.NONE, equals the
		// OK id 0, so the base Dialog also treats a press as OK and closes; this listener reads
		// only fields, never widgets.
		checkButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With remember unchecked nothing is written, including the remember flag itself.
				if (remember) {
					settings.setExternalBuildEnabled(ngBuild);
					settings.setGenericValidationEnabled(validateOtherFiles);
					settings.setLintingEnabled(linting);
					settings.setRememberValidationSettings(remember);
				}
				perform(ngBuild, validateOtherFiles, linting, participant);
			}
		});
		// Sets the first label and enabled state; this is the earliest point at which checkButton
		// exists.
		updateButton();
	}

	private void updateButton() {
		// A doubled ampersand shows as one & because a single & marks a mnemonic. Example: with
		// only linting ticked the button reads "Validate & Lint" and is enabled; with nothing
		// ticked it is disabled.
		checkButton.setText(linting ? "Validate && Lint" : "Validate Now");
		checkButton.setEnabled(linting || ngBuild || validateOtherFiles);
	}

	/**
	 * The build runs first when requested, and lint is chained to it, starting only if the build's
	 * result reports true. Validation starts at once, without waiting for the build. The caller
	 * must ensure a participant exists for each flag that is true.
	 */
	protected static void perform(boolean buildTask, boolean validation, boolean linting, BuildTaskParticipant participant) {
		if (buildTask) {
			participant.getBuildParticipant().performNow().thenAccept(performed -> {
				if (performed) {
					if (linting) {
						participant.getLintParticipant().performNow();
					}
				}
			});
		}
		// The !buildTask guard stops lint from running a second time when it is already chained
		// after the build.
		if (linting && !buildTask) {
			participant.getLintParticipant().performNow();
		}
		if (validation) {
			participant.getValidationParticipant().performNow();
		}
	}
	
	// Static validation starter
	
	public static void triggerValidationFor(IProject project) {
		ProjectValidationSettings currentSettings = ValidationSettingsService.getInstance().getProjectSettingsFor(project);
		BuildTaskParticipant currentParticipant = TasksService.getInstance().getBuildTaskParticipantFor(project);
		// When choices are remembered the dialog is skipped and the stored flags go straight to
		// perform; otherwise the dialog opens on the active shell.
		if (currentSettings.isRememberValidationSettings()) {
			perform(currentSettings.isExternalBuildEnabled(), currentSettings.isGenericValidationEnabled(), currentSettings.isLintingEnabled(),
					currentParticipant);
		} else {
			ValidationDialog validatonDialog = new ValidationDialog(PlatformUIUtil.getActiveShell(), currentParticipant);
			validatonDialog.open();
		}
	}

	// UI helpers

	private StyledText createStyledLink(Composite parent, String text, int start, int lenght, Runnable runnable) {
		if (handCursor == null) {
			handCursor = new Cursor(parent.getDisplay(), SWT.CURSOR_HAND);
		}
		// A read-only, single-line StyledText with no caret serves as the link, so the prefix and
		// the link part can be styled separately.
		StyledText styledText = new StyledText(parent, SWT.SINGLE | SWT.READ_ONLY);
		styledText.setCaret(null);
		styledText.setText(text);
		styledText.setFont(UIHelper.getInstance().getNormalFont());
		// On the dark theme a CSS class name is set so the theme styles the background; otherwise
		// the parent's background is copied onto the widget and its ranges.
		if (PlatformUIUtil.isEclipseDarkTheme()) {
			styledText.setData("org.eclipse.e4.ui.css.CssClassName", "MPartSashContainer");
		} else {
			styledText.setBackground(parent.getBackground());
		}
		styledText.setCursor(handCursor);
		// style0 covers the plain prefix from 0 to start, and style1 the underlined, link-coloured
		// part from start for lenght characters; for "or watch" that is "or " and "watch".
		StyleRange style0 = new StyleRange();
		if (!PlatformUIUtil.isEclipseDarkTheme()) {
			style0.background = parent.getBackground();
		}
		style0.start = 0;
		style0.length = start;
		StyleRange style1 = new StyleRange();
		style1.foreground = linkColor;
		if (!PlatformUIUtil.isEclipseDarkTheme()) {
			style1.background = parent.getBackground();
		}
		style1.start = start;
		style1.length = lenght;
		style1.underline = true;
		styledText.setStyleRanges(new StyleRange[] { style0, style1 });
		// A mouse-up anywhere on the text runs the action, not only on the underlined part.
		styledText.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				runnable.run();
			}
		});
		return styledText;
	}
}
