/*
 * Builds a preference page with nothing of its own to store. It shows a note with a bold heading
 * and explanatory text from the plugin's resources, an icon label and a link that opens an
 * external web page. Below the note it lists one link per related preference page, and each link
 * opens the preference dialog on that page. All visible text comes from resource keys, so the code
 * only fixes order and spacing. The banner image is created here and released by a dispose
 * listener on the label that shows it.
 */
package com.privavik.eclipse.easie.websphere.preference;

import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.websphere.WebsphereLauncherPlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class WebsphereFamilyPreferencePage extends PreferencePage implements
        IWorkbenchPreferencePage {

    /**
     * Removes the Restore Defaults and Apply buttons, because the page holds no values. The call
     * has to happen before the control is created, which is why it sits in the constructor.
     */
    public WebsphereFamilyPreferencePage() {
        noDefaultAndApplyButton();
    }

    protected Control createContents(Composite parent) {
        WebsphereLauncherPlugin plugin = WebsphereLauncherPlugin.getInstance();
        final Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);
        String label = plugin.getResourceString("family.page.label");
        String text = plugin.getResourceString("family.page.text");

        // createNoteComposite is inherited from PreferencePage and returns a composite showing the
        // bold label followed by the text. The icon label and the web link below are added as
        // further children of that same composite.
        Composite noteComposite = createNoteComposite(parent.getFont(),
                composite, label, text);
        GridData gd = new GridData();
        gd.horizontalSpan = 1;
        noteComposite.setLayoutData(gd);
        createSpacer(composite);

        // The icon path is resolved relative to the plugin's install location, so the icon file is
        // looked up inside the plugin's own folder.
        URL installURL = WebsphereLauncherPlugin.getDefault().getDescriptor()
                .getInstallURL();
        URL imageURL = null;
        try {
            imageURL = new URL(installURL, "icons/info_icon-2.gif");
        } catch (MalformedURLException e) {
            WebsphereLauncherPlugin
                    .getDefault()
                    .log(
                            "Error initializing default image descriptor."
                                    + e);
        }
        Image bannerImage = null;
        if (imageURL != null) {
            // createImage allocates an operating-system resource that this page owns. The
            // descriptor does not free it; the dispose listener below does.
            bannerImage = ImageDescriptor.createFromURL(imageURL)
                    .createImage();
        }
        CLabel warningLabel = new CLabel(noteComposite, SWT.WRAP);
        warningLabel.setImage(bannerImage);
        // Copied into a final local so the anonymous listener can capture it.
        final Image labelImage = bannerImage;
        warningLabel.addDisposeListener(new DisposeListener() {
            // Runs when the label is disposed along with the page, so the image lives exactly as
            // long as the widget that displays it. The null check covers the case where the URL
            // could not be built.
            public void widgetDisposed(DisposeEvent e) {
                if (labelImage != null) {
                    labelImage.dispose();
                }
            }
        });
        warningLabel.setText(plugin.getResourceString("launcher.page.icon.text.blue.upgrade"));
        warningLabel.setFont(JFaceResources.getFontRegistry().getBold(
                JFaceResources.DEFAULT_FONT));
        gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.grabExcessVerticalSpace = true;
        warningLabel.setLayoutData(gd);

        Link warnLink = new Link(noteComposite, SWT.NONE);
        warnLink.setText(plugin.getResourceString("launcher.page.link.blue.upgrade"));
        gd = new GridData(GridData.FILL_HORIZONTAL);
        warnLink.setLayoutData(gd);
        warnLink.addSelectionListener(new SelectionAdapter() {

            // SWT fires this selection when the link's anchor text is clicked. It opens a fixed
            // web page in an external browser rather than inside the workbench.
            public void widgetSelected(SelectionEvent e) {
                UIUtil
                        .openInExternalBrowser("http://www.vendor.example/module-htmlpages-display-pid-378.html");
            }

        });        
        
        // Each of the following links opens a new preference dialog focused on one page id,
        // parented to this page's shell. The ids must match pages registered elsewhere, and
        // dialog.open blocks until that dialog is closed.
        Link link = new Link(composite, SWT.NONE);
        link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        link.setText(plugin.getResourceString("family.link.websphere4"));
        link.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                String id = "com.privavik.eclipse.easie.websphere.preferencepage";
                PreferenceDialog dialog = PreferencesUtil
                        .createPreferenceDialogOn(getShell(), id, null, null);
                dialog.open();
            }
        });

        link = new Link(composite, SWT.NONE);
        link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        link.setText(plugin.getResourceString("family.link.websphere5"));
        link.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                String id = "com.privavik.eclipse.easie.websphere5.preferencepage";
                PreferenceDialog dialog = PreferencesUtil
                        .createPreferenceDialogOn(getShell(), id, null, null);
                dialog.open();
            }
        });

        link = new Link(composite, SWT.NONE);
        link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        link.setText(plugin.getResourceString("family.link.websphere6"));
        link.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                String id = "com.privavik.eclipse.easie.websphere6.preferencepage";
                PreferenceDialog dialog = PreferencesUtil
                        .createPreferenceDialogOn(getShell(), id, null, null);
                dialog.open();
            }
        });
        link = new Link(composite, SWT.NONE);
        link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        link.setText(plugin.getResourceString("family.link.websphere61"));
        link.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                String id = "com.privavik.eclipse.easie.websphere61.preferencepage";
                PreferenceDialog dialog = PreferencesUtil
                        .createPreferenceDialogOn(getShell(), id, null, null);
                dialog.open();
            }
        });
        link = new Link(composite, SWT.NONE);
        link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        link.setText(plugin.getResourceString("family.link.websphereCE"));
        link.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                String id = "com.privavik.eclipse.easie.wasce.preferencepage";
                PreferenceDialog dialog = PreferencesUtil
                        .createPreferenceDialogOn(getShell(), id, null, null);
                dialog.open();
            }
        });        
        Label horizontalSeparator = new Label(composite, SWT.SEPARATOR
                | SWT.HORIZONTAL);
        GridData horizontalSeparatorGridData = new GridData(
                GridData.FILL_HORIZONTAL);
        horizontalSeparatorGridData.horizontalSpan = 3;
        horizontalSeparator.setLayoutData(horizontalSeparatorGridData);
        return composite;
    }

    /**
     * Adds an empty label as a gap between the note and the list of links.
     */
    private void createSpacer(Composite composite) {
        Label spacer = new Label(composite, SWT.NONE);
        GridData sgd = new GridData();
        sgd.horizontalSpan = 2;
        spacer.setLayoutData(sgd);
    }

    public void init(IWorkbench theWorkbench) {
        vU.B__111164asdlkfjw2asl_23(true, true);
    }

}
