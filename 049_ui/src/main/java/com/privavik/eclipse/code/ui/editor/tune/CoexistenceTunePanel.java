/*
 * Builds the collapsible tune panel for a file that both CodeMix and a detected third-party tool
 * can handle, letting the user choose the default editor and, when the file has a validation
 * choice, the validator. createContent reads the file's DetectedCoexistence and rebuilds the whole
 * content area each time it runs: a wrapped description with a hide link, a grid of combos, and a
 * Save/Cancel column. Any change to a combo or the checkbox enables Save. saveChanges reads the
 * combos, hands them to savePriorityChanges, collapses the panel and schedules a rebuild only if
 * the validation priority changed. Cancel restores the combos from the coexistence and collapses
 * the panel.
 */
package com.privavik.eclipse.code.ui.editor.tune;

import com.privavik.eclipse.code.core.languages.CoexistenceSettingsService;
import com.privavik.eclipse.code.core.languages.DetectedCoexistence;
import com.privavik.eclipse.code.core.languages.DetectedCoexistence.Priority;
import com.privavik.eclipse.code.core.languages.ValidationSettingsService;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.notifications.NotificationManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

@SuppressWarnings("restriction")
public class CoexistenceTunePanel extends TunePanel {

	/**
	 * Released in dispose when it is non-null.
	 */
	private Cursor handCursor;
	private Composite left;
	private Composite right;
	private Composite linksComposite;
	/**
	 * Its selection is what saveChanges stores as the editor priority and what resetControls
	 * restores; the combo exists whatever the validation priority is.
	 */
	private ComboViewer editorComboViewer;
	/**
	 * Stays null until a createContent call finds a validation choice; after a later rebuild
	 * without one, it can still point at a disposed combo, which is why resetControls checks
	 * isDisposed.
	 */
	private ComboViewer validatorComboViewer;
	/**
	 * Created disabled on every rebuild, so Save only becomes clickable after the user changes a
	 * selection.
	 */
	private Button saveButton;
	private Button applyToAllButton;
	/**
	 * Used only for the tab title; the label inside the panel comes from the coexistence instead.
	 */
	private String coexistenceLabel;

	public CoexistenceTunePanel(CodeEditor editor, IFile file, String coexistenceLabel) {
		super(editor, file);
		this.coexistenceLabel = coexistenceLabel;
		// The label is stored before the controls are built, and the panel is positioned only
		// after createControl has run.
		createControl(shell);

		updateLocation();

		// Focus goes back to the editor's shell, so opening the panel does not take focus away
		// from the editor.
		editorComposite.getShell().setFocus();
	}

	@Override
	protected void createContent() {

		// Removing the previous content first means repeated calls replace the panel body instead
		// of stacking a new one below the old one.
		if (contentComposite != null && !contentComposite.isDisposed()) {
			contentComposite.dispose();
		}
		// The coexistence is looked up again on each rebuild, so the controls always start from
		// the currently saved priorities.
		final DetectedCoexistence coexistence = CoexistenceSettingsService.getCoexistenceFor(file);
		Priority validationPriority = coexistence.getValidationPriority();
		// None means there is nothing to choose for validation: the validator row is skipped, and
		// saveChanges then sends None.
		final boolean validatorsAvailable = Priority.None != validationPriority;
		// Adding the new content composite inside the main composite.
		contentComposite = new Composite(mainComposite, SWT.NONE);
		contentComposite.setBackground(blockColor);
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).extendedMargins(0, 0, 2, 0).numColumns(4).equalWidth(false).applyTo(contentComposite);
		// exclude(true) keeps this composite out of mainComposite's layout, so it takes up no
		// space until the exclusion is lifted.
		GridDataFactory.fillDefaults().grab(true, true).exclude(true).applyTo(contentComposite);

		// In order to draw the border line on top of this composite, we
		// will use the paint listener feature
		contentComposite.addPaintListener(new BorderPainter() {
			@Override
			protected void paintLine(GC gc) {
				// Painting the top line, leaving a gap below the tab
				Rectangle tab = tabComposite.getBounds();
				Point contentSize = contentComposite.getSize();
				// Both lines skip the span under the tab so the tab looks joined to the content.
				// For example, with a tab at x=40 and width 120 in a 500-wide area, the lines
				// cover 0 to 39 and 160 to 500.
				gc.drawLine(0, 0, tab.x - 1, 0);
				gc.drawLine(tab.x + tab.width, 0, contentSize.x, 0);
			}
		});
		// Insert new widgets on that content composite
		left = new Composite(contentComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(6, 6).spacing(0, 4).applyTo(left);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(left);
		left.setBackground(blockColor);

		// information label here
		Label label = new Label(left, SWT.WRAP);
		label.setText(MessageFormat.format("Adjust how CodeMix and {0} work:", coexistence.getLabel()));//$NON-NLS-1$
		label.setFont(UIHelper.getInstance().getPopupMessageBoldFont());
		// A width hint of 100 lets the wrapping label shrink and wrap instead of asking for the
		// width of its whole text; -1 leaves the height at its default.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(100, -1).applyTo(label);
		label.setBackground(blockColor);

		Link descriptionLink = new Link(left, SWT.NO_FOCUS | SWT.WRAP);
		String descriptionText;
		// The wording changes with the available choices: it mentions validation only when a
		// validator can be selected.
		if (validatorsAvailable) {
			descriptionText = MessageFormat.format(
					"CodeMix and {0} play nice together! Select your preferences for both editing and validation \u2014 for enhanced functionality choose CodeMix. <a>Hide this message</a>",//$NON-NLS-1$
					coexistence.getLabel());
		} else {
			descriptionText = MessageFormat.format("This type of file can be edited by CodeMix or {0}, select what you prefer. <a>Hide this message</a>",//$NON-NLS-1$
					coexistence.getLabel());
		}
		descriptionLink.setText(descriptionText);
		descriptionLink.setToolTipText("Clicking here will hide this message for this project, To Re-enable it visit the Validation properties page for this project.");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).minSize(150, -1).hint(150, -1).applyTo(descriptionLink);
		descriptionLink.setFont(UIHelper.getInstance().getPopupMessageFont());
		descriptionLink.setBackground(blockColor);
		descriptionLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The message is hidden for the whole project, the user is told how to turn it
				// back on, and the panel is then disposed.
				coexistence.hideMessageForProject();
				NotificationManager.getInstance().show(IMessageProvider.INFORMATION, null, MessageFormat.format("Coexisting panels have been disabled for {0}.\nTo Re-enable it visit this project's Validation properties page.", coexistence.getProject().getName()));//$NON-NLS-1$
				dispose();
			}
		});

		// right side
		right = new Composite(contentComposite, SWT.NONE);
		boolean mac = RUNNING_ON_MAC;
		// Three columns: a caption, a combo, and a trailing cell ("Workspace-wide" or the "All
		// projects" checkbox). Mac uses tighter spacing (0/1 instead of 7/6).
		GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).margins(3, 3).spacing(mac ? 0 : 7, mac ? 1 : 6).applyTo(right);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(false, false).applyTo(right);
		right.setBackground(blockColor);

		Label editorLabel = new Label(right, SWT.NONE);
		editorLabel.setText("Default editor:");
		editorLabel.setBackground(blockColor);
		editorLabel.setFont(UIHelper.getInstance().getPopupMessageFont());
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(editorLabel);

		Combo editorCombo = new Combo(right, SWT.READ_ONLY);
		if (RUNNING_ON_MAC) {
			editorCombo.setData("org.eclipse.e4.ui.css.id", "MacCombo");//$NON-NLS-1$
		}
		editorComboViewer = new ComboViewer(editorCombo);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).applyTo(editorComboViewer.getCombo());
		editorComboViewer.setContentProvider(ArrayContentProvider.getInstance());
		editorComboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Custom and None produce empty text because the editor combo only ever offers
				// CodeMix and ThirdParty.
				switch ((Priority) element) {
				case CodeMix:
					return "CodeMix Editor";
				case ThirdParty:
					return MessageFormat.format("{0} Editor", coexistence.getLabel());//$NON-NLS-1$
				case Custom:
					return "";
				case None:
					return "";
				}
				return super.getText(element);
			}
		});

		editorComboViewer.addSelectionChangedListener(el -> {
			if (saveButton != null && !saveButton.isDisposed()) {
				saveButton.setEnabled(true);
			}
		});

		Label editorMessage = new Label(right, SWT.NONE);
		editorMessage.setText("Workspace-wide");
		editorMessage.setBackground(blockColor);
		editorMessage.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		editorMessage.setFont(UIHelper.getInstance().getPopupMessageFont());
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(editorMessage);
		// Only the two choices listed here are offered for the editor, whatever the validation
		// state is.
		editorComboViewer.setInput(new Priority[] { DetectedCoexistence.Priority.CodeMix, DetectedCoexistence.Priority.ThirdParty });
		Priority editorPriority = coexistence.getEditorPriority();
		editorComboViewer.setSelection(new StructuredSelection(editorPriority));
		editorComboViewer.getCombo().setFont(UIHelper.getInstance().getPopupMessageFont());
		editorComboViewer.getCombo().setBackground(blockColor);

		// validator label
		if (validatorsAvailable) {
			Label builderLabel = new Label(right, SWT.NONE);
			builderLabel.setText("Validate With:");
			builderLabel.setBackground(blockColor);
			builderLabel.setFont(UIHelper.getInstance().getPopupMessageFont());
			GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(builderLabel);

			Combo validatorCombo = new Combo(right, SWT.READ_ONLY);
			if (RUNNING_ON_MAC) {
				validatorCombo.setData("org.eclipse.e4.ui.css.id", "MacCombo");//$NON-NLS-1$
			}
			validatorComboViewer = new ComboViewer(validatorCombo);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).applyTo(validatorComboViewer.getCombo());
			validatorComboViewer.setContentProvider(ArrayContentProvider.getInstance());
			validatorComboViewer.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					switch ((Priority) element) {
					case CodeMix:
						return "CodeMix Validator";
					case ThirdParty:
						return MessageFormat.format("{0} Validator", coexistence.getLabel());//$NON-NLS-1$
					case Custom:
						return "Custom Settings";
					case None:
						return "";
					}
					return super.getText(element);
				}
			});
			
			List<Priority> validators = new ArrayList<>();
			validators.add(Priority.CodeMix);
			validators.add(Priority.ThirdParty);
			// Custom is listed only when it is already the saved value, so it can be shown as
			// selected; otherwise the user cannot pick it.
			if (validationPriority == Priority.Custom) {
				validators.add(Priority.Custom);
			}
			validatorComboViewer.setInput(validators);
			validatorComboViewer.setSelection(new StructuredSelection(validationPriority));
			validatorComboViewer.getCombo().setFont(UIHelper.getInstance().getPopupMessageFont());
			validatorComboViewer.getCombo().setBackground(blockColor);
			validatorComboViewer.addSelectionChangedListener(el -> {
				if (saveButton != null) {
					saveButton.setEnabled(true);
				}
			});

			// The checkbox fills the third column of the validator row, matching "Workspace-wide"
			// in the editor row.
			applyToAllButton = new Button(right, SWT.CHECK);
			applyToAllButton.setText("All projects");
			applyToAllButton.setBackground(blockColor);
			applyToAllButton.setFont(UIHelper.getInstance().getPopupMessageFont());
			GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.TOP).applyTo(applyToAllButton);
			applyToAllButton.setToolTipText("Applies this validation preference to all the existing projects in the workspace");
			applyToAllButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (saveButton != null) {
						saveButton.setEnabled(true);
					}
				}
			});
		}
		// links composite

		linksComposite = new Composite(contentComposite, SWT.NONE);
		linksComposite.setBackground(blockColor);

		GridLayoutFactory.fillDefaults().margins(8, 0).spacing(0, 4).applyTo(linksComposite);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(linksComposite);

		// set save button
		saveButton = new Button(linksComposite, SWT.FLAT);

		// Mac on older Eclipse styles the button through a CSS id; other setups color it directly.
		if (RUNNING_ON_MAC && ECLIPSE_OXYGEN_OR_LOWER) {
			saveButton.setData("org.eclipse.e4.ui.css.id", "MacButton");//$NON-NLS-1$
		} else {
			saveButton.setBackground(blockColor);
		}

		saveButton.setText("Save");
		saveButton.setFont(UIHelper.getInstance().getPopupMessageFont());
		saveButton.setEnabled(false);
		Point saveSize = saveButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The padding enlarges the natural size. For example, a computed 50x24 becomes a hint of
		// 64x28.
		int saveWidth = saveSize.x + 14;
		int saveHeight = saveSize.y + 4;
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.END).grab(false, false).hint(saveWidth, saveHeight).applyTo(saveButton);
		saveButton.setBackground(blockColor);
		saveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveChanges(coexistence, validatorsAvailable);
			}
		});

		// set the cancel button
		Link cancelLink = new Link(linksComposite, SWT.NO_FOCUS);
		cancelLink.setText("<a>Cancel</a>");
		cancelLink.setFont(UIHelper.getInstance().getPopupMessageFont());
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.BEGINNING).applyTo(cancelLink);
		cancelLink.setBackground(blockColor);
		cancelLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The combos are restored before the panel collapses, so reopening it shows the
				// saved values and not the discarded edits.
				resetControls(coexistence);
				setExpanded(false);
			}
		});
	}

	/**
	 * The combos go back to the coexistence's current priorities and the checkbox is cleared. The
	 * validator part is touched only while its combo is still alive.
	 */
	protected void resetControls(DetectedCoexistence coexistence) {
		// reapply values on the combo viewer
		editorComboViewer.setSelection(new StructuredSelection(coexistence.getEditorPriority()));
		if (validatorComboViewer != null && !validatorComboViewer.getCombo().isDisposed()) {
			validatorComboViewer.setSelection(new StructuredSelection(coexistence.getValidationPriority()));
			applyToAllButton.setSelection(false);
		}
	}

	@Override
	protected String getTabTitle() {
		// Uses the label given to the constructor.
		return MessageFormat.format("Tune CodeMix and {0}", coexistenceLabel);//$NON-NLS-1$
	}

	@Override
	public void dispose() {
		if (handCursor != null) {
			handCursor.dispose();
		}
		super.dispose();
	}

	/**
	 * The new validation priority is None unless a validator combo was built; the checkbox counts
	 * only while it exists and is checked.
	 */
	private void saveChanges(DetectedCoexistence coexistence, boolean validatorsAvailable) {
		DetectedCoexistence.Priority validationP = Priority.None;
		if (validatorsAvailable) {
			validationP = (Priority) validatorComboViewer.getStructuredSelection().getFirstElement();
		}
		boolean applyToAllProjects = applyToAllButton != null && !applyToAllButton.isDisposed() && applyToAllButton.getSelection();
		// The comparison is made before savePriorityChanges runs, so it is checked against the
		// priority held before the save.
		boolean rebuild = coexistence.getValidationPriority() != validationP;
		// The editor priority is taken from the first element of the editor combo's selection.
		coexistence.savePriorityChanges((Priority) editorComboViewer.getStructuredSelection().getFirstElement(), validationP, applyToAllProjects);
		setExpanded(false);
		// rebuild only when the validation priority has changed
		if (rebuild) {
			// The settings have already been saved for all projects at this point. If the user
			// answers No, the flag turns false and only this file's project is rebuilt. For
			// example, with the box checked, a change from CodeMix to ThirdParty and a No answer,
			// just one project build is scheduled.
			if (applyToAllProjects) { // first ask the user
				applyToAllProjects = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Rebuild All?", "You have changed how CodeMix and/or Eclipse validators will run for projects in your workspace.\n\nDo you want to rebuild all projects now?");
			}
			if (applyToAllProjects) {
				ValidationSettingsService.getInstance().getWorkspaceSettings().scheduleBuildIfAuto(false);
			} else {
				// Rebuilding only the project is also the path when "All projects" was never
				// checked.
				ValidationSettingsService.getInstance().getProjectSettingsFor(coexistence.getProject()).scheduleBuildIfAuto();
			}
		}
	}

	@Override
	protected void setFocus() {
		// Set the combo focus
		editorComboViewer.getCombo().setFocus();
	}
}
