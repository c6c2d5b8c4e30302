/*
 * Builds a project property page where a checkbox switches the project between shared and
 * project-specific lists of disabled validators, and a DisabledValidatorsComposite table shows
 * that list. createContents fetches the project's ProjectValidationSettings and swaps in a working
 * copy when the page sits in a FilteredPreferenceDialog. It then wires a settings listener and a
 * checkbox listener that apply the same enablement rule to the dependent widgets. The checkbox
 * listener also writes pending table edits and the custom-validation flag straight into those
 * settings. performOk goes through performApply, which stores the flag and the table edits and may
 * schedule a build.
 */
package com.privavik.eclipse.code.ui.properties;

import com.privavik.eclipse.code.core.languages.AbstractValidationSettings;
import com.privavik.eclipse.code.core.languages.ProjectValidationSettings;
import com.privavik.eclipse.code.core.languages.ValidationSettingsService;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.ui.languages.DisabledValidatorsComposite;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;
import org.eclipse.ui.preferences.IWorkingCopyManager;

public class ProjectDisabledValidatorsPage extends PropertyPage implements
        IWorkbenchPropertyPage {

    private Text filterText;
    protected String filter;
    private IProject project;
    private Button overrideProjectValidatorsButton;
    private Label descriptionLabel;
    private DisabledValidatorsComposite disabledValidatorsComposite;
    private ProjectValidationSettings settings;
    private Label noteLabel;
    /**
     * Custom-validation flag as read when the contents were created; performApply compares the
     * current flag with it to decide whether a rebuild is due, and nothing here updates it
     * afterwards.
     */
    private boolean wasEnabled;
    /**
     * Left indent in pixels for the description label; the note label uses twice this, 20 pixels,
     * so it sits further in than the table's own 10-pixel indent.
     */
    private static final int INDENT = 10;

    @Override
    protected Control createContents(final Composite parent) {
        // getElement() is cast directly, so the page works only when its element is an IProject;
        // any other element throws ClassCastException here.
        this.project = (IProject) getElement();
        final UIHelper helper = UIHelper.getInstance();

        final Composite mainComposite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(mainComposite);

        // Inside a FilteredPreferenceDialog the settings are replaced by a working copy bound to
        // the dialog's working copy manager, so every later read, write and listener on this page
        // goes through that copy; in any other container the object from the service is used
        // directly.
        this.settings = ValidationSettingsService.getInstance()
                .getProjectSettingsFor(this.project);
        IPreferencePageContainer container = getContainer();
        if (container instanceof FilteredPreferenceDialog) {
            FilteredPreferenceDialog filteredPreferenceDialog = (FilteredPreferenceDialog) container;
            IWorkingCopyManager workingCopyManager = filteredPreferenceDialog
                    .getWorkingCopyManager();
            this.settings = this.settings
                    .workingCopy(workingCopyManager);
        }

        // Registered before any widget exists, so each branch checks for null and disposal. It
        // first re-derives whether the checkbox is usable from isCodeMixBuildEnabled, then enables
        // the dependent widgets only when the checkbox is both enabled and ticked. Example: with
        // the build disabled the checkbox is disabled, so the table and labels go disabled even if
        // the box stays ticked.
        settings.addSettingsListener(new AbstractValidationSettings.ISettingsListener() {
            @Override
            public void settingsChanged() {
                if (overrideProjectValidatorsButton != null
                        && !overrideProjectValidatorsButton.isDisposed()) {
                    overrideProjectValidatorsButton
                            .setEnabled(settings.isCodeMixBuildEnabled());
                }
                if (disabledValidatorsComposite != null
                        && !disabledValidatorsComposite.getViewer().getTable()
                                .isDisposed()) {
                    disabledValidatorsComposite.getViewer().getTable()
                            .setEnabled(
                                    overrideProjectValidatorsButton
                                            .isEnabled()
                                            && overrideProjectValidatorsButton
                                                    .getSelection());
                }
                if (filterText != null && !filterText.isDisposed()) {
                    filterText.setEnabled(
                            overrideProjectValidatorsButton
                                    .isEnabled()
                                    && overrideProjectValidatorsButton
                                            .getSelection());
                }
                if (descriptionLabel != null && !descriptionLabel.isDisposed()) {
                    descriptionLabel
                            .setEnabled(
                            overrideProjectValidatorsButton
                                    .isEnabled()
                                    && overrideProjectValidatorsButton
                                            .getSelection());
                }
                if (noteLabel != null && !noteLabel.isDisposed()) {
                    noteLabel
                            .setEnabled(
                            overrideProjectValidatorsButton
                                    .isEnabled()
                                    && overrideProjectValidatorsButton
                                            .getSelection());
                }
            }
        });

        this.overrideProjectValidatorsButton = new Button(mainComposite,
                SWT.CHECK);
        // The checkbox is usable only while the CodeMix build is enabled in these settings; its
        // initial tick comes from the stored custom-validation flag.
        this.overrideProjectValidatorsButton.setEnabled(this.settings
                .isCodeMixBuildEnabled());
        this.wasEnabled = this.settings.isCustomValidation();
        this.overrideProjectValidatorsButton.setSelection(this.wasEnabled);
        this.overrideProjectValidatorsButton
                .setText("Enable project specific settings for disabled validators");
        this.overrideProjectValidatorsButton
                .addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        // Same enablement rule as the settings listener, except that the
                        // checkbox's own enabled state is not recomputed here.
                        if (disabledValidatorsComposite != null
                                && !disabledValidatorsComposite.getViewer()
                                        .getTable().isDisposed()) {
                            disabledValidatorsComposite.getViewer().getTable()
                                    .setEnabled(
                                            overrideProjectValidatorsButton
                                                    .isEnabled()
                                                    && overrideProjectValidatorsButton
                                                            .getSelection());
                        }
                        if (filterText != null && !filterText.isDisposed()) {
                            filterText.setEnabled(
                                            overrideProjectValidatorsButton
                                                    .isEnabled()
                                                    && overrideProjectValidatorsButton
                                                            .getSelection());
                        }
                        if (descriptionLabel != null
                                && !descriptionLabel.isDisposed()) {
                            descriptionLabel
                                    .setEnabled(
                                    overrideProjectValidatorsButton
                                            .isEnabled()
                                            && overrideProjectValidatorsButton
                                                    .getSelection());
                        }
                        if (noteLabel != null
                                && !noteLabel.isDisposed()) {
                            noteLabel
                                    .setEnabled(
                                    overrideProjectValidatorsButton
                                            .isEnabled()
                                            && overrideProjectValidatorsButton
                                                    .getSelection());
                        }
                        // Pending table edits are persisted before the new flag is written, then
                        // the viewer is refreshed so its rows reflect the settings as just
                        // written; these writes reach the settings at once, not only on Apply.
                        disabledValidatorsComposite.persistChanges();
                        settings.setCustomValidation(overrideProjectValidatorsButton
                                .getSelection());
                        disabledValidatorsComposite.getViewer().refresh();
                    }
                });
        GridDataFactory.fillDefaults().applyTo(this.overrideProjectValidatorsButton);

        String description = "The following validators and builders are known to provide similar, and normally inferior, results to what CodeMix + extensions can produce. The checked ones below will be dynamically disabled to avoid both CodeMix and legacy validation running on the same source code.";
        descriptionLabel = new Label(mainComposite,
                SWT.WRAP);
        descriptionLabel.setText(description);
        descriptionLabel.setFont(helper.getSectionDescriptionFont());
        descriptionLabel.setForeground(helper
                .getSectionDescriptionForeground());
        // The 300-pixel width hint gives the wrapping label a width from which to compute its
        // height, so the long text wraps instead of widening the page.
        GridDataFactory.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .indent(INDENT, 0)
                .grab(true, false)
                .hint(300, SWT.DEFAULT)
                .applyTo(descriptionLabel);
        // Initial enablement uses the same rule as the listeners, since neither listener has fired
        // yet.
        descriptionLabel.setEnabled(overrideProjectValidatorsButton
                .isEnabled()
                && overrideProjectValidatorsButton
                        .getSelection());

        // The table is built on the same settings object, so it works on the working copy when one
        // was taken above.
        this.disabledValidatorsComposite = new DisabledValidatorsComposite(
                mainComposite, settings);

        this.disabledValidatorsComposite
                .getViewer()
                .getTable()
                .setEnabled(
                        overrideProjectValidatorsButton.isEnabled()
                                && overrideProjectValidatorsButton
                                        .getSelection());
        // Layout data is taken from the composite itself and changed in place, adding a 10-pixel
        // indent and a 200-pixel height hint that bounds the table's height; the cast requires the
        // composite to have set a GridData.
        GridData gd = (GridData) disabledValidatorsComposite.getLayoutData();
        gd.horizontalIndent = 10;
        gd.heightHint = 200;
        
        String text = "NOTE: Not all validators listed above may be used by this project.";
        noteLabel = new Label(mainComposite,
                SWT.WRAP);
        noteLabel.setText(text);
        noteLabel.setFont(helper.getSectionDescriptionFont());
        noteLabel.setForeground(helper.getSectionDescriptionForeground());
        GridDataFactory.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .indent(INDENT * 2, 0)
                .grab(true, false)
                .hint(300, SWT.DEFAULT)
                .applyTo(noteLabel);
        noteLabel.setEnabled(overrideProjectValidatorsButton
                .isEnabled()
                && overrideProjectValidatorsButton
                        .getSelection());
        
        return mainComposite;
    }

    @Override
    public boolean performOk() {
        // OK runs the Apply path first, so both buttons store the same state before the base class
        // completes.
        performApply();
        return super.performOk();
    }

    @Override
    protected void performApply() {
        // Decided before anything is written: a rebuild is due only when the CodeMix build is
        // enabled and either the custom-validation flag differs from its value at page creation or
        // the table reports checked changes. Example: box unticked at creation, ticked now, build
        // enabled gives true even with no table edits.
        boolean buildProject = this.settings.isCodeMixBuildEnabled()
                && (this.settings.isCustomValidation() != wasEnabled || !this.disabledValidatorsComposite
                        .getCheckedChanges().isEmpty());

        boolean enableProjectSpecificSettings = overrideProjectValidatorsButton
                .getSelection();

        // The flag is taken from the checkbox rather than from the settings, and only then are the
        // table edits persisted.
        this.settings.setCustomValidation(enableProjectSpecificSettings);
        this.disabledValidatorsComposite.persistChanges();

        if (buildProject) {
            // Only the condition computed above is checked here; how and when the build runs is
            // left to the settings object.
            this.settings.scheduleBuildIfAuto();
        }
    }
}
