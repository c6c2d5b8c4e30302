/*
 * Shows a dialog that lets the user either join a team with a team code or create one by name, and
 * asks for their own name when none is stored. Each text field gets an error decoration and a
 * TextValidatorJob. An edit disables OK at once and schedules validation 500 ms later. The
 * validation writes the value, or null if it is invalid, into fieldValues and then runs
 * validateDialog to decide whether OK is enabled. The radio buttons set selectedRadio and switch
 * which field group is enabled. After the blocking open, the caller reads getSelectedRadio and
 * getValue.
 */
package com.privavik.eclipse.codetogether.ui.teams.view;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.ui.ProjectsAuthenticationService;
import com.privavik.eclipse.codetogether.ui.views.MainView;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.StyledTextBuilder;
import com.privavik.eclipse.codetogether.utils.TeamCodeService;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class JoinCreateTeamDialog extends Dialog {

	public enum FieldType {
		teamName, teamCode,
		userName
	}

	/**
	 * Holds only values that passed validation; a field that fails is stored as null, so a null
	 * entry means missing or invalid.
	 */
	private Map<FieldType, String> fieldValues = new HashMap<FieldType, String>();
	private Button joinTeamRadio;
	private Button createTeamRadio;
	/**
	 * When null, createDialogArea adds the section that asks for the user's name.
	 */
	private String userName;
	/**
	 * Non-null only when the name section was built; validateDialog uses this to decide whether a
	 * name is required.
	 */
	private Text yourNameText;
	/**
	 * Starts as teamCode to match the join radio being selected by default.
	 */
	private FieldType selectedRadio;

	public JoinCreateTeamDialog(Shell parent) {
		super(parent);
		setBlockOnOpen(true);

		userName = ProjectsAuthenticationService.getInstance().getUserName(null);

	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("CodeTogether Live Team");
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control buttonsBar = super.createButtonBar(parent);
		// OK stays disabled until validateDialog finds every required value present.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		return buttonsBar;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite mainComposite = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().spacing(0, 4).margins(10, 10).applyTo(mainComposite);

		Label iconLabel = new Label(mainComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(iconLabel);
		iconLabel.setImage(CodeTogetherCore.getDefault().getImage("images/codetogether-logo.png"));

		Composite contentComposite = new Composite(mainComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 4).margins(0, 0).extendedMargins(4, 4, 0, 0).applyTo(contentComposite); 
		StyledTextBuilder description = createStyledText(iconLabel, contentComposite, GridDataFactory.fillDefaults()
				.align(SWT.BEGINNING, SWT.CENTER).hint(420, -1).indent(0, 5).create());
		description.addText(
				"Get the most of CodeTogether by joining a Team, from quickly joining sessions with others to finding a pairing parter. Create or join a team now using Team Codes.");
		description.applyNow();
		Composite radioGroup = new Composite(contentComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(radioGroup);
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(5, 3).margins(0, 0).applyTo(radioGroup);

		joinTeamRadio = new Button(radioGroup, SWT.RADIO);
		joinTeamRadio.setSelection(true);
		selectedRadio = FieldType.teamCode;

		Label codeLabel = new Label(radioGroup, SWT.NONE);
		codeLabel.setText("Team Code:");

		GridDataFactory.fillDefaults().indent(14, 0).applyTo(codeLabel);

		Text codeText = new Text(radioGroup, SWT.SINGLE | SWT.BORDER);
		codeText.setMessage("xxxxxxxxxx:team");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(codeText);

		setupText(codeText, FieldType.teamCode);

		createTeamRadio = new Button(radioGroup, SWT.RADIO);

		Label nameLabel = new Label(radioGroup, SWT.NONE);
		nameLabel.setText("Team Name:");
		nameLabel.setEnabled(false);
		GridDataFactory.fillDefaults().indent(14, 0).applyTo(nameLabel);

		Text teamNameText = new Text(radioGroup, SWT.SINGLE | SWT.BORDER);
		// The create-team group starts disabled because join is the default choice.
		teamNameText.setEnabled(false);
		teamNameText.setMessage("Team");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(teamNameText);
		setupText(teamNameText, FieldType.teamName);

		Control[] codeControls = new Control[] { codeLabel, codeText };
		Control[] nameControls = new Control[] { nameLabel, teamNameText };

		// Each radio enables its own group, disables the other group and deselects the other
		// radio.
		setupRadio(joinTeamRadio, "Join an existing team", codeControls, nameControls, createTeamRadio,
				FieldType.teamCode);
		setupRadio(createTeamRadio, "Create a new team and get an invite code", nameControls, codeControls,
				joinTeamRadio, FieldType.teamName);
		
		if (userName == null) {
			Composite nameComposite = new Composite(contentComposite, SWT.NONE);
			
			GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).spacing(3, 3).margins(0, 5).applyTo(nameComposite);
			GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(nameComposite);

			StyledTextBuilder yourNameDescription = createStyledText(iconLabel, nameComposite, GridDataFactory.fillDefaults()
					.align(SWT.BEGINNING, SWT.CENTER).hint(420, -1).span(2, 1).indent(0, 5).create());
			yourNameDescription.addText(
					"It looks like you haven't given your name yet.  How would you like to be known?  This can be changed at any time via Preferences.");
			yourNameDescription.applyNow();
			Label yourNameLabel = new Label(nameComposite, SWT.NONE);
			yourNameLabel.setText("Your name: ");
			GridDataFactory.fillDefaults().indent(0, 5).applyTo(yourNameLabel);

			yourNameText = new Text(nameComposite, SWT.SINGLE | SWT.BORDER);
			yourNameText.setMessage("Name");
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).indent(0, 5).grab(true, true).applyTo(yourNameText);
			setupText(yourNameText, FieldType.userName);
		}

		return mainComposite;
	}

	public String getValue(FieldType fieldType) {
		return fieldValues.get(fieldType);
	}

	public FieldType getSelectedRadio() {
		return selectedRadio;
	}

	private void setupText(Text text, FieldType fieldType) {
		// The error decoration starts hidden and is shown only by validationError.
		ControlDecoration decorator = new ControlDecoration(text, SWT.TOP | SWT.RIGHT);
		Image image = FieldDecorationRegistry.getDefault().getFieldDecoration(
				FieldDecorationRegistry.DEC_ERROR).getImage();
		decorator.setImage(image);
		decorator.hide();

		final TextValidatorJob validatorJob = new TextValidatorJob(text, fieldType, decorator);

		// Each edit disables OK immediately and schedules the field's single job 500 ms out. The
		// button is null while the button bar has not been created yet.
		text.addModifyListener((e) -> {
			Button button = getButton(IDialogConstants.OK_ID);
			if (button != null) {
				button.setEnabled(false);
			}
			validatorJob.schedule(500);
		});

	}

	private void setupRadio(Button radio, String text, Control[] toEnable, Control[] toDisable, Button toDeselect,
			FieldType fieldType) {
		radio.setText(text);

		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).indent(0, 2).grab(true, false)
				.applyTo(radio);

		radio.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Selection events also fire on the radio being deselected; acting only when
				// getSelection is true skips those.
				if (radio.getSelection()) {
					selectedRadio = fieldType;
					toDeselect.setSelection(false);
					for (Control next : toEnable) {
						next.setEnabled(true);
						if (next instanceof Text) {
							// Moves focus to the text field of the group that was just enabled.
							next.setFocus();
						}
					}
					for (Control next : toDisable) {
						next.setEnabled(false);
					}
					// Re-checks because the required field has changed: switching to create with
					// an empty team name disables OK.
					validateDialog();
				}
			}
		});

	}

	private StyledTextBuilder createStyledText(Label label, Composite parent, GridData gd) {
		StyledText styledText;
		// In the dark theme a light grey foreground colour is created here and disposed together
		// with the widget.
		if (PlatformUIUtil.isEclipseDarkTheme()) {
			styledText = new MainView.UnstyledStyledText(parent, SWT.WRAP | SWT.READ_ONLY);
			Color foreground = new Color(Display.getDefault(), 240, 240, 240);
			styledText.setForeground(foreground);
			styledText.addDisposeListener(e -> foreground.dispose());
		} else {
			styledText = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY);
		}
		styledText.setBackground(label.getBackground());
		styledText.setMargins(0, 0, 0, 0);
		// Under the dev style, the background is taken from the parent and the widget is marked to
		// skip the CSS background.
		if (PlatformUIUtil.isDevStyleInUse()) {
			styledText.setData("skip.css.background", "true");
			styledText.setBackground(parent.getBackground());
		}
		styledText.setLayoutData(gd);
		return new StyledTextBuilder(styledText);
	}

	private void validateDialog() {
		// Validation arrives through asyncExec and may run after the dialog has closed.
		if(joinTeamRadio.isDisposed()) {
			return;
		}
		// Requires the value for the selected mode, then the user name if that section exists. In
		// create mode with team name "QA" and an empty name field shown, OK stays disabled.
		if (joinTeamRadio.getSelection()) {
			if (fieldValues.get(FieldType.teamCode) == null) {
				getButton(IDialogConstants.OK_ID).setEnabled(false);
				return;
			}
		} else if(createTeamRadio.getSelection()) {
			if (fieldValues.get(FieldType.teamName) == null) {
				getButton(IDialogConstants.OK_ID).setEnabled(false);
				return;
			}
		}
		if (yourNameText != null) {
			if (fieldValues.get(FieldType.userName) == null) {
				getButton(IDialogConstants.OK_ID).setEnabled(false);
				return;
			}
		}
		getButton(IDialogConstants.OK_ID).setEnabled(true);

	}

	private class TextValidatorJob extends Job {
		Text control;
		private FieldType fieldType;
		private ControlDecoration decorator;

		public TextValidatorJob(Text control, FieldType validatorType, ControlDecoration decorator) {
			super("Validatnig");
			this.control = control;
			this.fieldType = validatorType;
			this.decorator = decorator;
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			validateText();
			Display.getDefault().asyncExec(() -> validateDialog());
			return Status.OK_STATUS;
		}

		private void validateText() {
			Display.getDefault().asyncExec(() -> {
				if(control == null || control.isDisposed()) {
					return;
				}
				String text = control.getText().trim();
				// The text is trimmed first, so input made only of spaces counts as empty.
				if (text.isEmpty() || text.length() == 0) {
					validationError("Empty text");
					return;
				}

				// Team and user names need at least two characters after trimming: "A" fails and
				// "Al" passes.
				if (fieldType == FieldType.teamName || fieldType == FieldType.userName) {
					if (text.length() < 2) {
						validationError("Name is too short");
						return;
					}
				}

				if (fieldType == FieldType.teamCode) {
					// A team code is accepted only if TeamCodeService.decode returns non-null; the
					// stored value is the raw text, not the decoded result.
					TeamCodeService.TeamCode decode = TeamCodeService.decode(text);
					if (decode == null) {
						validationError("Invalid Team Code");
						return;
					}
				}

				fieldValues.put(fieldType, text);
				decorator.hide();
			});
		}

		private void validationError(String errorMessage) {
			decorator.setDescriptionText(errorMessage);
			decorator.show();
			// Storing null makes validateDialog treat the field as missing and keep OK disabled.
			fieldValues.put(fieldType, null);
		}
	}

}
