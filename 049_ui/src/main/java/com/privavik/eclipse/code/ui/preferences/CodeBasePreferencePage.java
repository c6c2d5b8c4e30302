/*
 * About-style preference page showing a logo, the version, documentation and forum links, and, for
 * every product other than ANGULAR_IDE, a checkbox to turn the plugin's functionality off.
 * createContents only records the wanted state in codemixEnabled. performOk compares that with
 * CodeCore.isEnabled(), records a metric, stores the new state and then, in a later UI task, asks
 * about restarting. Disabling first opens a survey dialog whose callback closes the plugin's
 * editors, unbinds its key bindings and remembers their names in the preference store. Enabling
 * reads those names back and binds them again.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.evergreen.EvergreenManager;
import com.privavik.eclipse.code.evergreen.manifest.ICodeManifest;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.bindings.BindingDelegate;
import com.privavik.eclipse.code.ui.bindings.CodeMixBindings;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CodeBasePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    @Override
    public void init(IWorkbench workbench) {
    }

    /**
     * Read from a system property each time contents are built; an unset property parses as false,
     * which selects the light logo.
     */
    private boolean isDarkTheme = false;

    /**
     * Preference key holding the comma-separated CodeMixBindings names that were bound when
     * functionality was disabled.
     */
    private static final String SAVED_BINDINGS = "savedBindings"; //$NON-NLS-1$

    public CodeBasePreferencePage() {
        super();
    }

    public CodeBasePreferencePage(String title) {
        super(title);
    }

    public CodeBasePreferencePage(String title, ImageDescriptor image) {
        super(title, image);
    }

    /**
     * Desired enablement, the inverse of the checkbox; compared with CodeCore.isEnabled() in
     * performOk.
     */
    protected boolean codemixEnabled;

    private static final String CODE_FORUM_URL = "https://www.vendor.example/forums/"; //$NON-NLS-1$

    @Override
    protected Control createContents(Composite parent) {

        isDarkTheme = Boolean.parseBoolean(System.getProperty("com.privavik.eclipse.theming.ui.isDark", null));
        Composite area = new Composite(parent, SWT.NONE);
        // Two columns: each caption label is followed by its value widget, while the logo, the
        // note and the checkbox span both columns.
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginHeight = 10;
        gridLayout.horizontalSpacing = 0;
        area.setLayout(gridLayout);

        CLabel cLabel = new CLabel(area, SWT.NONE);
        cLabel.setLeftMargin(0);
        cLabel.setEnabled(false);

        final String documentationUrl = "https://www.vendor.example/learning-center/";
        Image logoImage;
        if (isDarkTheme) {
            logoImage = CodeUI.getDefault().getImage("images/CodeMix_large_logo_dark.png"); //$NON-NLS-1$
        } else {
            logoImage = CodeUI.getDefault().getImage("images/CodeMix_large_logo_light.png");
        }

        GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        gd.horizontalSpan = 2;
        cLabel.setImage(logoImage);
        cLabel.setLayoutData(gd);

        ICodeManifest currentManifest = EvergreenManager.getInstance().getCurrentManifest();
        currentManifest.getUpdates();

        Label label = new Label(area, SWT.NONE);
        label.setText("Version: ");

        label = new Label(area, SWT.NONE);
        label.setText(CodeUI.getVersion());

        label = new Label(area, SWT.NONE);
        label.setText("Documentation: ");

        Link link = new Link(area, SWT.NONE);
        link.setText("<a>" + documentationUrl + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
        link.addSelectionListener(new OpenLinkListener(documentationUrl));

        label = new Label(area, SWT.NONE);
        label.setText("Forums: ");

        link = new Link(area, SWT.NONE);
        link.setText("<a>" + CODE_FORUM_URL + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
        link.addSelectionListener(new OpenLinkListener(CODE_FORUM_URL));

        Label label2 = null;
        final Button cb;
        //if angular plugin, ensure codemix is always enabled
        if (PrivavikProduct.getCurrentProduct() != PrivavikProduct.ANGULAR_IDE) {
            label2 = new Label(area, SWT.WRAP);
            label2.setText("If CodeMix is causing issues, you can temporarily turn it off below. After restarting, all CodeMix services will be unavailable.");
            label2.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(2, 1).hint(200, -1).align(
                    SWT.FILL, SWT.END).create());

            // Checked means disabled, so the box starts as the negation of the current state, and
            // codemixEnabled starts equal to that state so performOk does nothing until the box is
            // toggled.
            cb = new Button(area, SWT.CHECK);
            cb.setSelection(!CodeCore.isEnabled());
            codemixEnabled = CodeCore.isEnabled();

            cb.setText("Temporarily disable CodeMix functionality");
            GridData gridd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
            gridd.horizontalSpan = 2;
            cb.setLayoutData(gridd);

            cb.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent event) {
                    codemixEnabled = !cb.getSelection();
                }
            });
        } else {

            // With no checkbox for this product, forcing true makes performOk take the enable path
            // whenever the core is currently disabled.
            codemixEnabled = true;
        }

        return area;
    }

    @Override
    public boolean performOk() {
        // Nothing happens when the wanted state matches the current one, for example after
        // toggling the box twice.
        if (codemixEnabled != CodeCore.isEnabled()) {
            // Window and page are captured now, before the deferred prompt runs.
            final IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow();
            final IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();

            // Because the states differ, exactly one branch applies: enabled and now unwanted
            // records DISABLE, disabled and now wanted records ENABLE.
            if (CodeCore.isEnabled() && !codemixEnabled) {
                CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.GENERAL$DISABLE);
            } else if (!CodeCore.isEnabled() && codemixEnabled) {
                CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.GENERAL$ENABLE);
            }
            // The new state is stored before any prompt, so declining the restart still keeps it.
            CodeCore.getDefault().setEnabled(codemixEnabled);

            // Deferred with asyncExec, so performOk returns true before any of these dialogs
            // opens.
            Display.getCurrent().asyncExec(() -> {
                String message = "To finish changing the enablement of CodeMix, a restart is required to "
                        + (codemixEnabled ? "enable" : "disable") + " functionality.\n\nDo you want to restart now?";
                if (!codemixEnabled) {
                    // When and whether the callback runs, and what the result means, are set by
                    // DisabledCodeMixSurveyDialog; here any non-zero result falls back to the
                    // plain restart question.
                    int result = DisabledCodeMixSurveyDialog.openDialog(() -> {
                        List<IEditorReference> codeMixEditors = Lists.newArrayList();
                        // Editors are matched by id prefix and closed with save set to true, so
                        // the user is asked about any unsaved ones.
                        for (IEditorReference er : activePage.getEditorReferences()) {
                            if (er.getId().startsWith("com.privavik.eclipse.code"))
                                codeMixEditors.add(er);
                        }
                        activeWorkbenchWindow.getActivePage().closeEditors(
                                codeMixEditors.toArray(new IEditorReference[codeMixEditors.size()]), true);

                        boolean needToSave = false;
                        BindingDelegate bindingDelegate = new BindingDelegate(PlatformUIUtil.getActiveWorkbench());
                        final List<String> enabledBindings = Lists.newArrayList();
                        // Each bound binding is removed and its name kept so enabling can restore
                        // exactly these; the joined list is stored even when empty, which
                        // overwrites an earlier list.
                        for (CodeMixBindings next : CodeMixBindings.values()) {
                            if (bindingDelegate.isBound(next)) {
                                enabledBindings.add(next.name());
                                bindingDelegate.removeBinding(next);
                                needToSave = true;
                            }
                        }
                        if (needToSave) {
                            bindingDelegate.saveBindings();

                        }
                        CodeUI.getDefault().getPreferenceStore().setValue(SAVED_BINDINGS,
                                Joiner.on(",").join(enabledBindings)); //$NON-NLS-1$
                        // This path stops the service and restarts without asking again.
                        CodeService.getService().stop();
                        PlatformUI.getWorkbench().restart();
                    });

                    if (result != 0) {
                        if (MessageDialog.openQuestion(PlatformUIUtil.getActiveShell(),
                                "Disable CodeMix", //$NON-NLS-1$
                                message)) {
                            PlatformUI.getWorkbench().restart();
                        }
                    }
                } else {
                    boolean restartNow = MessageDialog.openQuestion(PlatformUIUtil.getActiveShell(), "Enable CodeMix", //$NON-NLS-1$
                            message);
                    boolean needToSave = false;

                    BindingDelegate bindingDelegate = new BindingDelegate(PlatformUIUtil.getActiveWorkbench());
                    // Example: a stored value "A,B" yields the names A and B, each passed to
                    // valueOf; when nothing was stored, nullToEmpty plus the split give one empty
                    // name, which valueOf rejects and which is only logged.
                    String savedAsStr = CodeUI.getDefault().getPreferenceStore().getString(SAVED_BINDINGS);
                    for (String s : Splitter.on(",").split(Strings.nullToEmpty(savedAsStr))) { //$NON-NLS-1$
                        try {
                            CodeMixBindings binding = CodeMixBindings.valueOf(s);
                            bindingDelegate.addBinding(binding);
                            needToSave = true;
                        } catch (IllegalArgumentException e) {
                            CodeUI.debug("Key binding value is not found: " + s); //$NON-NLS-1$
                        }
                    }
                    // needToSave is true only if at least one stored name matched a constant.
                    if (needToSave) {
                        bindingDelegate.saveBindings();
                    }

                    // Bindings are restored either way. The restart happens only if the user agrees.
                    if (restartNow) {
                        PlatformUI.getWorkbench().restart();
                    }
                }
            });
        }
        // Always true, so the dialog closes whatever the user chooses about restarting.
        return true;
    }

    /**
     * Holds one URL and opens it through PlatformUIUtil when its link is clicked; each link gets
     * its own instance.
     */
    private final static class OpenLinkListener extends SelectionAdapter {
        private String url;

        public OpenLinkListener(String url) {
            this.url = url;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            PlatformUIUtil.openLink(url);
        }
    }

}
