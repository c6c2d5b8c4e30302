/*
 * Builds a project property page that shows the product version, the build id from the current
 * update manifest, links to documentation and forums, and a checkbox for registering the project
 * on startup. createContents loads the project's general settings into a field and builds the
 * widgets. performApply compares the checkbox with those settings and writes only when they
 * differ. performOk and performDefaults both go through performApply, so createContents must have
 * run before either is called.
 */
package com.privavik.eclipse.code.ui.properties;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.core.preferences.GeneralSettingsService;
import com.privavik.eclipse.code.core.preferences.ProjectGeneralSettings;
import com.privavik.eclipse.code.evergreen.EvergreenManager;
import com.privavik.eclipse.code.evergreen.manifest.ICodeManifest;
import com.privavik.eclipse.code.evergreen.manifest.IUpdates;
import com.privavik.eclipse.code.ui.CodeUI;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class CodeBasePropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

    private static final String REGISTER_PROJECT_URL = "https://www.vendor.example/docs/workbench/codemix-getting-started/#project_registration";

    private static final String CODE_FORUM_URL = "https://www.vendor.example/forums/topics/codemix/";
    /**
     * Set each time the contents are built, and used only to choose between the dark and light
     * logo images.
     */
    private boolean isDarkTheme;
    
    private Button registerProjectButton;
    /**
     * Loaded in createContents and read again by performApply, which compares the checkbox state
     * against it.
     */
    private ProjectGeneralSettings projectGeneralSettings;

    @Override
    protected Control createContents(Composite parent) {
        // The cast throws ClassCastException if the page's element is not an IProject, so the page
        // works only on projects.
        projectGeneralSettings = GeneralSettingsService.INSTANCE.getProjectSettingsFor((IProject) getElement());

        // Boolean.parseBoolean returns false for null or any text other than "true" (ignoring
        // case), so an unset property gives the light logo.
        isDarkTheme = Boolean.parseBoolean(System.getProperty("com.privavik.eclipse.theming.ui.isDark", null));
                
        Composite area = new Composite(parent, SWT.NONE);
        // Two columns, one for each caption and one for its value. The logo row and the
        // registration row span both columns.
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginHeight = 10;
        // Zero horizontal spacing means the gap between a caption and its value comes only from
        // the trailing space in texts such as "Version: ".
        gridLayout.horizontalSpacing = 0;
        area.setLayout(gridLayout);

        CLabel cLabel = new CLabel(area, SWT.NONE);
        cLabel.setLeftMargin(0);
        cLabel.setEnabled(false);
        String documentationUrl = "https://www.vendor.example/products/codemix/learning-center/";
        Image logoImage;
        if (isDarkTheme) {
            logoImage = CodeUI.getDefault().getImage("images/CodeMix_large_logo_dark.png");
        } else {
            logoImage = CodeUI.getDefault().getImage("images/CodeMix_large_logo_light.png");
        }

        GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        // Spanning both columns puts the logo on its own row above the caption/value pairs.
        gd.horizontalSpan = 2;
        cLabel.setImage(logoImage);
        cLabel.setLayoutData(gd);

        ICodeManifest currentManifest = EvergreenManager.getInstance().getCurrentManifest(); 
        IUpdates updates = currentManifest.getUpdates();

        Label label = new Label(area, SWT.NONE);
        label.setText("Version: ");
        label = new Label(area, SWT.NONE);
        label.setText(CodeUI.getVersion());

        // The build id row is added only when the manifest has updates. Without it, Documentation
        // comes straight after Version.
        if (updates != null) {
            label = new Label(area, SWT.NONE);
            label.setText("Build Id: ");
            label = new Label(area, SWT.NONE);
            label.setText(updates.getReleaseVersion());
        }
        label = new Label(area, SWT.NONE);
        label.setText("Documentation: ");
        Link link = new Link(area, SWT.NONE);
        // Link shows only text wrapped in <a> as a hyperlink. The bare address is what gets
        // passed to openLink.
        final String docLink = new StringBuilder("<a>").append(documentationUrl).append("</a>").toString();
        link.setText(docLink);
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                PlatformUIUtil.openLink(documentationUrl);
            }
        });
        label = new Label(area, SWT.NONE);
        label.setText("Forums: ");
        link = new Link(area, SWT.NONE);
        link.setText("<a>" + CODE_FORUM_URL + "</a>");
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                PlatformUIUtil.openLink(CODE_FORUM_URL);
            }
        });

        // A nested two-column composite spans the outer grid, so the checkbox and its link share
        // one row whose widths do not depend on the outer columns.
        Composite registerButtonContainer = new Composite(area, SWT.NONE);
        GridDataFactory.swtDefaults().span(2, 1).grab(true, false).applyTo(registerButtonContainer);

        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 10;
        layout.horizontalSpacing = 0;
        registerButtonContainer.setLayout(layout);

        registerProjectButton = new Button(registerButtonContainer, SWT.CHECK);
        GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.TOP).grab(false, false)
                .applyTo(registerProjectButton);
        // The checkbox has no text of its own; the link beside it acts as its label. Clicking the
        // anchor opens the registration help and does not toggle the box.
        registerProjectButton.setSelection(projectGeneralSettings.isRegisterProjectOnStartup());

        Link projectRegistrationLink = new Link(registerButtonContainer, SWT.NONE);
        GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.BOTTOM).grab(true, false)
                .applyTo(projectRegistrationLink);
        projectRegistrationLink.setText("Always <a>register project</a> on CodeMix startup");
        projectRegistrationLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                PlatformUIUtil.openLink(REGISTER_PROJECT_URL);
            }
        });

        return area;
    }

    @Override
    public boolean performOk() {
        // Writing the setting first stores it before the dialog closes.
        performApply();
        return super.performOk();
    }

    @Override
    protected void performApply() {
        boolean registerProjectOnStartup = registerProjectButton.getSelection();
        // The setting is written only when the checkbox differs from the stored value, so an
        // untouched page writes nothing.
        if (registerProjectOnStartup != projectGeneralSettings.isRegisterProjectOnStartup()) {
            projectGeneralSettings.setRegisterProjectOnStartup(registerProjectOnStartup);
        }
    }

    @Override
    protected void performDefaults() {
        // Restore Defaults unchecks the box and writes that at once through performApply, without
        // waiting for Apply or OK.
        registerProjectButton.setSelection(false);
        performApply();
    }
}
