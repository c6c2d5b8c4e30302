/*
 * Builds the main WebSphere launcher preference page. It has a radio group that enables or
 * disables the server, an icon label and a link that opens an external page in the system browser,
 * and field editors for the home directory, configuration file, output encoding, debug flag,
 * program arguments and shutdown arguments, followed by a separator. All values are saved to the
 * launcher plugin's preference store. The page records the enablement value at construction, and
 * performOk compares it with the saved value to tell the server registry only when it changed.
 */
package com.privavik.eclipse.easie.websphere.preference;

import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ValidatingDirectoryFieldEditor;
import com.privavik.eclipse.easie.websphere.Websphere4;
import com.privavik.eclipse.easie.websphere.WebsphereLauncherPlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page to setup most basic options.
 */
public class WebsphereLauncherPreferencePage extends FieldEditorPreferencePage
        implements IWorkbenchPreferencePage {    
    
    /**
     * Holds the enablement last known to the registry, so performOk can skip the registry call
     * when the user saved without changing the radio choice.
     */
    private boolean originalEnabledSetting;
    
    public WebsphereLauncherPreferencePage() {
        super(FieldEditorPreferencePage.GRID);
        setPreferenceStore(WebsphereLauncherPlugin.getInstance()
                .getPreferenceStore());
        // Reading the setting here, before any editor loads or stores, captures the value as it
        // was when the page opened.
        originalEnabledSetting = getEnablementSetting();        
    }    

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
     */
    protected void createFieldEditors() {
        WebsphereLauncherPlugin instance = WebsphereLauncherPlugin.getInstance();
        // The choices store the strings "true" and "false", which is what lets
        // getEnablementSetting read the key back with getBoolean.
        addField(new RadioGroupFieldEditor(
                        "SERVER_ENABLEMENT",
                        instance.getResourceString("prompt.serverenablement"),
                        1,
                        new String[][] {
                                {   instance.getResourceString("prompt.serverenablement.enable"),
                                    "true" },
                                {   instance.getResourceString("prompt.serverenablement.disable"),
                                    "false" }, 
                        },
                        getFieldEditorParent(),
                        true)
        );                 
        // The icon path is resolved relative to the plugin's install location.
        URL installURL = WebsphereLauncherPlugin.getDefault().getDescriptor().getInstallURL();
        URL imageURL = null;
        try {
            imageURL = new URL(installURL, "icons/info_icon-2.gif"); //$NON-NLS-1$
        } catch (MalformedURLException mue) {
            WebsphereLauncherPlugin.getDefault().log("Error initializing default image descriptor." + mue); //$NON-NLS-1$
        }                
        // An SWT Image holds an operating system resource that garbage collection does not free,
        // so the page owns this image until the dispose listener releases it.
        final Image smallImage = imageURL != null ? ImageDescriptor.createFromURL(imageURL).createImage() : null;
        CLabel infoLabel = new CLabel(getFieldEditorParent(), SWT.WRAP);
        infoLabel.setImage(smallImage);
        // The image is tied to the label's lifetime, so closing the page frees it; the null check
        // covers the case where the URL could not be built.
        infoLabel.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                if (smallImage != null) {
                    smallImage.dispose();
                }
            }
        });
        infoLabel.setText(instance.getResourceString("launcher.page.icon.text.blue.upgrade"));
        infoLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = false;
        gd.grabExcessVerticalSpace = false;
        // The 8-pixel top indent separates the notice from the radio group above it.
        gd.verticalIndent = 8;
        infoLabel.setLayoutData(gd);
        Link outLink = new Link(getFieldEditorParent(), SWT.WRAP);
        outLink.setText(instance.getResourceString("launcher.page.link.blue.upgrade"));
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalSpan = 2;
        gd.verticalIndent = 6;
        // The link spans two grid columns; the negative 40-pixel indent shifts it left, and the
        // 500-pixel width hint sets where its text wraps.
        gd.horizontalIndent = -40;
        gd.widthHint = 500;
        outLink.setLayoutData(gd);
        outLink.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Selecting the link opens a fixed page in the external browser and changes no
                // preference.
                UIUtil.openInExternalBrowser("http://www.vendor.example/module-htmlpages-display-pid-378.html"); //$NON-NLS-1$
            }
        });
        // Each editor below is bound to its own preference key, and the base class loads and
        // stores it together with the radio group.
        addField(new ValidatingDirectoryFieldEditor("WEBSPHERE_HOME", 
                instance.getResourceString("prompt.webspherehome"),
                getFieldEditorParent()));
        addField(new FileFieldEditor("CONFIGURATION", 
                instance.getResourceString("prompt.configuration"),
                getFieldEditorParent()));
        addField(new StringFieldEditor("OUTPUT_ENCODING", 
                instance.getResourceString("prompt.outputencoding"),
                getFieldEditorParent()));
        addField(new BooleanFieldEditor("DEBUG", 
                instance.getResourceString("prompt.debug"),
                getFieldEditorParent()));
        addField(new StringFieldEditor("OPT_PROGRAM_ARGS", 
                instance.getResourceString("prompt.optprogramargs"),
                getFieldEditorParent()));
        addField(new StringFieldEditor("SHUTDOWN_ARGS",
                instance.getResourceString("prompt.optshutdownargs"),
                getFieldEditorParent()));
        // The span of 3 matches the widest row, since a FileFieldEditor takes a label, a text
        // field and a browse button.
        Label separatorLabel = new Label(getFieldEditorParent(), SWT.SEPARATOR
                | SWT.HORIZONTAL);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 3;
        separatorLabel.setLayoutData(gridData);
    }       
    
    @Override
    public boolean performOk() {
        // super.performOk stores every editor first, so the read below sees the new value; for
        // example, going from enabled to disable stores false, the values differ, the registry
        // gets false and the field becomes false, so a second OK with no change makes no call.
        boolean rv = super.performOk();
        if (rv) {
            boolean currentEnablement = getEnablementSetting();
            if (currentEnablement != originalEnabledSetting) {
                EASIECore.getDefault().getServerRegistry().setServerEnablement(getServer(), currentEnablement);
                originalEnabledSetting = currentEnablement;
            }
        }
        return rv;
    }
    
    /**
     * This reads the same store the radio editor writes to; a key that was never set yields the
     * store's boolean default.
     */
    private boolean getEnablementSetting() {
        return WebsphereLauncherPlugin.getInstance().getPreferenceStore().getBoolean("SERVER_ENABLEMENT");
    }
    
    /**
     * The server is looked up by the Websphere4 id, and performOk passes it to the registry
     * whenever the enablement changes.
     */
    protected IAppServer getServer() {
        return EASIECore.getDefault().getServer (Websphere4.getDefault().getId());
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench theWorkbench) {
		vU.B__111164asdlkfjw2asl_23(true, true);
    }    
}
