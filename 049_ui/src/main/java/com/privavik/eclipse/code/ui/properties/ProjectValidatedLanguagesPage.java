/*
 * Builds a project property page where a checkbox switches the project between shared and
 * project-specific validated-file patterns, shown in a LanguagesComposite whose check states come
 * from a ValidationCheckStateProvider over the page's settings. createContents fetches the
 * project's ProjectValidationSettings and swaps in a working copy when hosted by a
 * FilteredPreferenceDialog. Settings changes and checkbox toggles both go through
 * updateControlEnablement. A toggle also saves pending pattern changes and the custom-patterns
 * flag right away. performOk runs performApply, which writes them again and may schedule a build.
 */
package com.privavik.eclipse.code.ui.properties;

import com.privavik.eclipse.code.core.languages.AbstractValidationSettings;
import com.privavik.eclipse.code.core.languages.ProjectValidationSettings;
import com.privavik.eclipse.code.core.languages.ValidationSettingsService;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.ui.languages.LanguagesComposite;
import com.privavik.eclipse.code.ui.languages.ValidationCheckStateProvider;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;
import org.eclipse.ui.preferences.IWorkingCopyManager;

public class ProjectValidatedLanguagesPage extends PropertyPage implements
        IWorkbenchPropertyPage {

    private IProject project;
    private ProjectValidationSettings settings;
    private LanguagesComposite languagesComposite;
    private Button overrideProjectValidatorsButton;
    private Label sectionDescription;
    /**
     * Custom-patterns flag at page creation; performApply compares the current flag with it to
     * decide on a rebuild.
     */
    private boolean wasEnabled;

    private static final int INDENT = 10;

    @Override
    protected Control createContents(final Composite parent) {
        this.project = (IProject) getElement();
        final UIHelper helper = UIHelper.getInstance();

        final Composite mainComposite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(mainComposite);

        this.settings = ValidationSettingsService.getInstance()
                .getProjectSettingsFor(this.project);
        // Inside a FilteredPreferenceDialog, all later reads and writes go through a copy tied to
        // the dialog's working copy manager; otherwise the service's object is used directly.
        IPreferencePageContainer container = getContainer();
        if (container instanceof FilteredPreferenceDialog) {
            FilteredPreferenceDialog filteredPreferenceDialog = (FilteredPreferenceDialog) container;
            IWorkingCopyManager workingCopyManager = filteredPreferenceDialog
                    .getWorkingCopyManager();
            this.settings = this.settings
                    .workingCopy(workingCopyManager);
        }
        // Registered before the widgets exist; updateControlEnablement tolerates that through its
        // null checks.
        this.settings.addSettingsListener(new AbstractValidationSettings.ISettingsListener() {
            @Override
            public void settingsChanged() {
                updateControlEnablement();
            }
        });

        this.overrideProjectValidatorsButton = new Button(mainComposite,
                SWT.CHECK);
        this.overrideProjectValidatorsButton.setEnabled(this.settings
                .isCodeMixBuildEnabled());
        this.wasEnabled = this.settings.isCustomPatterns();
        this.overrideProjectValidatorsButton.setSelection(this.wasEnabled);
        this.overrideProjectValidatorsButton
                .setText("Enable project specific settings for validated files");
        this.overrideProjectValidatorsButton
                .addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        updateControlEnablement();
                        // Pending check changes and the new flag are written before the refresh,
                        // so the check state provider reads the updated values back when the
                        // viewer redraws.
                        settings.saveValidationPatterns(languagesComposite.getCheckChanges());
                        settings.setCustomPatterns(overrideProjectValidatorsButton
                                .getSelection());
                        languagesComposite.getViewer().refresh();
                    }
                });
        GridDataFactory.fillDefaults().applyTo(this.overrideProjectValidatorsButton);

        String desc = "The following languages are supported by CodeMix and chosen extensions. The checked languages or file patterns will have project-level validation performed by CodeMix leveraging the Code engine if a linter or validation service is available.";
        this.sectionDescription = helper.createPageSectionDescription(
                mainComposite, desc);
        GridDataFactory.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .indent(INDENT, 0)
                .grab(true, false)
                .hint(300, SWT.DEFAULT)
                .applyTo(this.sectionDescription);

        // The tree must exist before this final enablement pass, which sets its initial enabled
        // state.
        createLanguagesTree(mainComposite);
        updateControlEnablement();

        return mainComposite;
    }

    private void createLanguagesTree(final Composite parent) {
        this.languagesComposite = new LanguagesComposite(parent, 10);
        // The provider is given the same settings object, so the ticks shown reflect the working
        // copy when one is in use.
        this.languagesComposite.getLanguagesViewer().setCheckStateProvider(
                new ValidationCheckStateProvider(settings));
    }

    @Override
    public boolean performOk() {
        performApply();
        return super.performOk();
    }

    @Override
    protected void performApply() {
        // Evaluated before writing: rebuild when the CodeMix build is enabled and either the flag
        // differs from wasEnabled or the tree has check changes. Example: flag true at creation,
        // box left alone, one pattern unticked gives a non-empty change map, so true.
        boolean buildProject = this.settings.isCodeMixBuildEnabled()
                && (this.settings.isCustomPatterns() != wasEnabled || !this.languagesComposite
                        .getCheckChanges().isEmpty());

        // The flag is written from the checkbox first, then the change map is saved, and an empty
        // map is passed on as well.
        this.settings.setCustomPatterns(this.overrideProjectValidatorsButton
                .getSelection());
        Map<String, Boolean> checkChanges = this.languagesComposite
                .getCheckChanges();
        this.settings.saveValidationPatterns(checkChanges);

        if (buildProject) {
            this.settings.scheduleBuildIfAuto();
        }
    }

    /**
     * Checkbox usability follows isCodeMixBuildEnabled; the tree and the description are enabled
     * only when the checkbox is enabled and ticked. Each widget is checked for null and disposal,
     * since the settings listener can run before creation finishes or after the page is closed.
     */
    protected void updateControlEnablement() {
        if (this.overrideProjectValidatorsButton != null
                && !this.overrideProjectValidatorsButton.isDisposed()) {
            this.overrideProjectValidatorsButton.setEnabled(this.settings
                    .isCodeMixBuildEnabled());
        }
        if (this.languagesComposite != null
                && !this.languagesComposite.isDisposed()) {
            this.languagesComposite
                    .setEnabled(this.overrideProjectValidatorsButton
                            .isEnabled()
                            && this.overrideProjectValidatorsButton
                                    .getSelection());
        }
        if (this.sectionDescription != null
                && !this.sectionDescription.isDisposed()) {
            this.sectionDescription
                    .setEnabled(this.overrideProjectValidatorsButton
                            .isEnabled()
                            && this.overrideProjectValidatorsButton
                                    .getSelection());
        }
    }
}
