/*
 * Builds a project property page that shows and edits per-project validation options: on-demand
 * validation, linting, the remember-choices flag and, when a watch task exists, the watch mode.
 * createContents reads the project's build-task participant and validation settings, then builds
 * groups whose controls start from those settings. Only controls for options the participant can
 * run are kept in fields. performApply compares each kept control with the settings and writes
 * just the values that differ, and performOk runs the same apply before closing. Switching
 * always-watch on also asks the participant to start watching external changes.
 */
package com.privavik.eclipse.code.ui.properties;

import com.privavik.eclipse.code.core.languages.CoexistenceSettingsService;
import com.privavik.eclipse.code.core.languages.ProjectValidationSettings;
import com.privavik.eclipse.code.core.languages.ValidationSettingsService;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.ui.tasks.BuildTaskParticipant;
import com.privavik.eclipse.code.ui.tasks.IValidationParticipant;
import com.privavik.eclipse.code.ui.tasks.TasksService;
import com.privavik.eclipse.notifications.IMessageCommand;
import com.privavik.eclipse.notifications.NotificationManager;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;
import org.eclipse.ui.preferences.IWorkingCopyManager;

public class ProjectValidationEnablementPage 
	extends PropertyPage
	implements IWorkbenchPropertyPage {
	
	/**
	 * Resolved from the page element in createContents, then used by performApply and by the
	 * re-enable link's listener.
	 */
	private IProject project;
	/**
	 * Controls are read from this object and performApply writes to it; it is replaced by a
	 * working copy when the page sits in a FilteredPreferenceDialog.
	 */
	private ProjectValidationSettings settings; 
	/**
	 * Supplies the build, lint, validation and watch sub-participants, whose presence and
	 * availability decide which controls appear.
	 */
	private BuildTaskParticipant participant;
	
	/**
	 * ngBuildCheck, validateOtherCheck, lintCheck and alwaysWatchRadio stay null when their option
	 * is not offered for this project, for example with no available build participant, no lint
	 * participant or no watch task; performApply skips null fields, so that setting is left
	 * untouched.
	 */
	private Button ngBuildCheck; 
	private Button validateOtherCheck;
	private Button lintCheck;
	/**
	 * Unlike the option checkboxes, this one is created on every path through createContents.
	 */
	private Button rememberCheck;
	/**
	 * Only the "always" radio is kept: both radios share one parent, so SWT clears one when the
	 * other is selected, and this button's selection alone gives the watch mode.
	 */
	private Button alwaysWatchRadio;
	
	@Override
	protected Control createContents(Composite parent) {
		// The page expects its element to be an IProject; any other element makes this cast throw
		// ClassCastException.
		project = (IProject) getElement();
		
		participant = TasksService.getInstance().getBuildTaskParticipantFor(project);
		// The build and lint participants are null-checked below, while the validation
		// participant's label is used in every branch of the validation section.
		IValidationParticipant buildParticipant = participant.getBuildParticipant();
		IValidationParticipant lintParticipant = participant.getLintParticipant();
		IValidationParticipant validationParticipant = participant.getValidationParticipant();
		IValidationParticipant watchParticipant = participant.getWatchParticipant();
		
		Composite mainComposite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(mainComposite);

		// Starts from the project's stored settings; inside a FilteredPreferenceDialog the object
		// is swapped for the one workingCopy returns for that dialog's working-copy manager, and
		// every read and write below uses it.
		settings = ValidationSettingsService.getInstance().getProjectSettingsFor(project);
		IPreferencePageContainer container = getContainer();
		if (container instanceof FilteredPreferenceDialog) {
			FilteredPreferenceDialog filteredPreferenceDialog = (FilteredPreferenceDialog) container;
			IWorkingCopyManager workingCopyManager = filteredPreferenceDialog.getWorkingCopyManager();
			settings = settings.workingCopy(workingCopyManager);
		}
		
		Group validateGroup = new Group(mainComposite, SWT.NONE);
		validateGroup.setText("Validate On-Demand");
		validateGroup.setFont(UIHelper.getInstance().getNormalBoldFont());
		GridDataFactory.fillDefaults()
			.align(GridData.FILL, GridData.FILL)
			.grab(true, false)
			.applyTo(validateGroup);
		GridLayoutFactory.fillDefaults()
			.margins(10, 10)
			.spacing(0, 4)
			.applyTo(validateGroup);
		
		Label description = new Label(validateGroup, SWT.WRAP);
		description.setText("CodeMix allows validating the entire project for errors on-demand. This approach allows usage of external build "
				+ "tasks as well as generic validation from CodeMix. Configure below the desired default options used when clicking to Validate.");
		description.setFont(UIHelper.getInstance().getNormalFont());
		// A width hint of 550 with a default height makes the wrapped label take the height it
		// needs at that width instead of laying out as one long line.
		GridDataFactory.fillDefaults()
			.hint(550, -1)
			.align(GridData.FILL, GridData.CENTER)
			.applyTo(description);
		
		// Placed above the option rows and written back in performApply like the other controls.
		rememberCheck = createCheck(validateGroup, "Always use the below when clicking Validate", 0, settings.isRememberValidationSettings());
		GridDataFactory.fillDefaults()
			.align(SWT.LEFT, GridData.CENTER)
			.grab(true, false)
			.applyTo(rememberCheck);
		
		Composite validationOptions = new Composite(validateGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults()
			.margins(0, 0)
			.spacing(0, 4)
			.applyTo(validationOptions);
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.indent(0, 10)
			.applyTo(validationOptions);
		
		Label validationLabel = new Label(validationOptions, SWT.NONE);
		validationLabel.setText("Validation");
		
		// Read once and reused by whichever branch below creates the generic validation checkbox.
		boolean validateOtherFiles = settings.isGenericValidationEnabled();
		// When the participant is already watching external changes, the watch participant appears
		// as a disabled, unchecked row and only generic validation is editable, so ngBuildCheck
		// stays null even if a build participant exists.
		if (participant.isWatchingExternal()) {
			createCheck(validationOptions, watchParticipant.getLabel(), 10, false, true);
			validateOtherCheck = createCheck(validationOptions, validationParticipant.getLabel(), 10, validateOtherFiles);
		} else if (buildParticipant != null) {
			if (!buildParticipant.isAvailable()) {
				createCheck(validationOptions, buildParticipant.getLabel(), 10, false, true);
			} else {
				boolean ngBuild = settings.isExternalBuildEnabled();
				ngBuildCheck = createCheck(validationOptions, buildParticipant.getLabel(), 10, ngBuild);
			}
			validateOtherCheck = createCheck(validationOptions, validationParticipant.getLabel(), 10, validateOtherFiles);
		} else {
			validateOtherCheck = createCheck(validationOptions, validationParticipant.getLabel(), 10, validateOtherFiles);
			createCheck(validationOptions, "No external build task configured", 10, false, true);
		}

		Composite lintingComposite = new Composite(validateGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults()
			.margins(0, 0)
			.spacing(0, 4)
			.applyTo(lintingComposite);
		Label lintingLabel = new Label(lintingComposite, SWT.NONE);
		lintingLabel.setText("Linting");
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.indent(0, 10)
			.applyTo(lintingComposite);
		// The lint row follows the same rule: editable only when a lint participant exists and is
		// available, otherwise a disabled row and lintCheck stays null.
		if (lintParticipant != null) {
			if (!lintParticipant.isAvailable()) {
				createCheck(lintingComposite, lintParticipant.getLabel(), 10, false, true);
			} else {
				boolean linting = settings.isLintingEnabled();
				lintCheck = createCheck(lintingComposite, lintParticipant.getLabel(), 10, linting);
			}
		} else {
			createCheck(lintingComposite, "No optional lint task configured", 10, false, true);
		}	
		
		// The watch group appears only when the participant has a watch task; otherwise
		// alwaysWatchRadio stays null and performApply never changes the always-watch setting.
		if (participant.getWatchTask() != null) {
			Group watchModeGroup = new Group(mainComposite, SWT.NONE);
			watchModeGroup.setText("Watch Task from 'tasks.json'");
			watchModeGroup.setFont(UIHelper.getInstance().getNormalBoldFont());
			GridDataFactory.fillDefaults()
				.grab(true, false)
				.applyTo(watchModeGroup);
			GridLayoutFactory.fillDefaults()
				.margins(10, 10)
				.spacing(0, 10)
				.applyTo(watchModeGroup);
			

			Label watchDescription = new Label(watchModeGroup, SWT.WRAP);
			watchDescription.setText("A watch task is configured for this project. Choose how this watch task should be run.");
			watchDescription.setFont(UIHelper.getInstance().getNormalFont());
			GridDataFactory.fillDefaults()
				.hint(550, -1)
				.align(GridData.FILL, GridData.CENTER)
				.applyTo(watchDescription);			
			
			
			Composite watchOptions = new Composite(watchModeGroup, SWT.NONE);
			GridLayoutFactory.fillDefaults()
				.margins(0, 0)
				.spacing(0, 4)
				.applyTo(watchOptions);
			GridDataFactory.fillDefaults()
				.grab(true, false)
				.applyTo(watchOptions);
			
			Label watchModeLabel = new Label(watchOptions, SWT.NONE);
			watchModeLabel.setText("Watch Mode");
			// Exactly one radio starts selected, taken from isAlwaysWatch; the first radio is not
			// stored because its state is always the inverse of the second.
			createRadio(watchOptions, "Watch on request", 10, !settings.isAlwaysWatch());
			alwaysWatchRadio = createRadio(watchOptions, "Always run the watch task", 10, settings.isAlwaysWatch());
				
		}

		// Clicking the anchor fires SWT.Selection, which opens the build pipeline documentation
		// page.
		Link buildPipelineLink = new Link(mainComposite, SWT.NO_FOCUS | SWT.WRAP);
		buildPipelineLink.setText("<a>Build Pipeline</a> support in CodeMix allows to produce a single authoritative build of your project.");		
		GridDataFactory.fillDefaults()
			.hint(300, -1)
			.align(GridData.FILL, SWT.BOTTOM)
			.applyTo(buildPipelineLink);
		buildPipelineLink.addListener(SWT.Selection, e -> PlatformUIUtil.openLink("https://vendor.example/docs/assembly/build-pipelines"));
		
		Link enableCoexistingLink = new Link(mainComposite, SWT.NO_FOCUS | SWT.WRAP);
		enableCoexistingLink.setText("<a>Re-enable</a> hidden panels informing about Coexistence with PyDev, PDT, and more.");		
		enableCoexistingLink.setEnabled(true);
		GridDataFactory.fillDefaults()
			.align(GridData.FILL, SWT.BOTTOM)
			.hint(300, -1)
			.applyTo(enableCoexistingLink);
		enableCoexistingLink.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Runs at click time, independently of Apply or OK: the project's coexistence
				// message state is reset, then a notification naming the project confirms it.
				CoexistenceSettingsService.resetMessageForProject(project);
				NotificationManager.getInstance().show(
				        1,
				        null,
				        MessageFormat.format("Coexisting panels have been enabled for {0}", project.getName()),
				        new IMessageCommand[0]);
			}
		});

		return mainComposite;
	}
	
	/**
	 * Overload for an editable checkbox.
	 */
	private Button createCheck(Composite parent, String label, int indent, boolean checked) {
		return createCheck(parent, label, indent, checked, false);
	}	
	
	/**
	 * A grayed checkbox is also disabled, so callers use it for rows that only show a label; its
	 * selection is still set from checked, and every such caller passes false.
	 */
	private Button createCheck(Composite parent, String label, int indent, boolean checked, boolean grayed) {
		Button check = new Button(parent, SWT.CHECK | SWT.NO_FOCUS);
		if (grayed) {
			check.setGrayed(grayed);
			check.setEnabled(false);
		}
		check.setSelection(checked);
		check.setText(label);
		GridDataFactory.fillDefaults()
			.indent(indent, 0)
			.align(SWT.LEFT, GridData.CENTER)
			.applyTo(check);
		return check;
	}
	
	/**
	 * Radios created under the same parent form one exclusive group in SWT, which the single
	 * alwaysWatchRadio field relies on.
	 */
	private Button createRadio(Composite parent, String label, int indent, boolean checked) {
		Button check = new Button(parent, SWT.RADIO | SWT.NO_FOCUS);
		check.setSelection(checked);
		check.setText(label);
		GridDataFactory.fillDefaults()
			.indent(indent, 0)
			.align(SWT.LEFT, GridData.CENTER)
			.applyTo(check);
		return check;
	}
	
	@Override
	public boolean performOk() {
		performApply();
		return super.performOk();
	}
	
	@Override
	protected void performApply() {		
		// Becomes true only when always-watch changes from off to on; this method makes no call
		// when it is switched off.
		boolean startWatcher = false;
		// Each setter runs only when the control differs from the current setting; for example a
		// checked lint box with isLintingEnabled already true makes no call.
		if (ngBuildCheck != null && ngBuildCheck.getSelection() != settings.isExternalBuildEnabled()) {
			settings.setExternalBuildEnabled(ngBuildCheck.getSelection());
		}
		if (validateOtherCheck != null && validateOtherCheck.getSelection() != settings.isGenericValidationEnabled()) {
			settings.setGenericValidationEnabled(validateOtherCheck.getSelection());
		}
		if (lintCheck != null && lintCheck.getSelection() != settings.isLintingEnabled()) {
			settings.setLintingEnabled(lintCheck.getSelection());
		}
		if (alwaysWatchRadio != null && alwaysWatchRadio.getSelection() != settings.isAlwaysWatch()) {
			settings.setAlwaysWatch(alwaysWatchRadio.getSelection());
			startWatcher = alwaysWatchRadio.getSelection();
		}
		if (rememberCheck != null && rememberCheck.getSelection() != settings.isRememberValidationSettings()) {
			settings.setRememberValidationSettings(rememberCheck.getSelection());
		}
		// Runs after every setting above has been written, and fetches the participant again from
		// TasksService.
		if (startWatcher) {
			TasksService.getInstance()
				.getBuildTaskParticipantFor(project)
				.ensureWatchingExternal();
		}
	}
	

}
