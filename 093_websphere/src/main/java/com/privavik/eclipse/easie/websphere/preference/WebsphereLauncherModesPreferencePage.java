/*
 * Shows a preference page that records whether starting the server means a debug start or a plain
 * run, kept in the launcher plugin's preference store under "START_IS_DEBUG". Below the radio
 * group, a push button applies the page's current values to that store and then opens a custom
 * launch configuration dialog. That dialog gets the same store and the server registered under the
 * Websphere4 id, so it sees the mode just chosen even before the user presses OK.
 */
package com.privavik.eclipse.easie.websphere.preference;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ui.action.ServerPreferencesUtils;
import com.privavik.eclipse.easie.websphere.Websphere4;
import com.privavik.eclipse.easie.websphere.WebsphereLauncherPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page to handle Websphere startup mode.
 * 
 */
public class WebsphereLauncherModesPreferencePage extends
        FieldEditorPreferencePage implements IWorkbenchPreferencePage {        
    /**
     * GRID makes the base class lay field editors out in aligned columns, and the store is set
     * before the editors are built so that they load from and save to the plugin store.
     */
    public WebsphereLauncherModesPreferencePage() {
        super(FieldEditorPreferencePage.GRID);
        setPreferenceStore (WebsphereLauncherPlugin.getInstance().getPreferenceStore());
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
     */
    protected void createFieldEditors() {
        // One column stacks the two choices vertically, and the final true draws them inside a
        // titled group; the stored values are the strings "true" and "false", so other code can
        // read the key with getBoolean.
        addField(	new RadioGroupFieldEditor	(
        				"START_IS_DEBUG", 
        				WebsphereLauncherPlugin.getInstance().getResourceString("prompt.startiswhat"),
        				1,
        				new String [][] {
        						{ 	WebsphereLauncherPlugin.getInstance().getResourceString("prompt.startisdebug"),
        							"true" },
        						{   WebsphereLauncherPlugin.getInstance().getResourceString("prompt.startisrun"),	
        							"false" },
        				},        				
        				getFieldEditorParent(),
        				true
        			)
        		);
        // The label and button are plain widgets rather than field editors, so nothing about them
        // is stored, loaded or reset by the page's defaults handling.
        Composite parent = getFieldEditorParent();
        Label optionalLabel = new Label(parent, SWT.NONE);
        optionalLabel.setText(WebsphereLauncherPlugin.getInstance().getResourceString("prompt.optional"));
        Button launchConfigButton = SWTUtil.createPushButton(parent, WebsphereLauncherPlugin.getInstance().getResourceString("prompt.createconfig"), null);
        launchConfigButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                createLaunchConfiguration();
            }
        });
    }
    
    /**
     * performApply must come before the dialog opens, because it writes the editors' pending
     * values into the store that the dialog then reads.
     */
    protected void createLaunchConfiguration() {
        IAppServer server = getServer();
        performApply();
        ServerPreferencesUtils.openCustomLaunchConfigurationDialog(
        		getShell(),
           	    WebsphereLauncherPlugin.getInstance(), 
           	    getPreferenceStore(), 
           	    server
        );
    }
    
    /**
     * The server is found by the Websphere4 id through EASIECore, the same lookup the other
     * preference page in this package uses.
     */
    protected IAppServer getServer() {
        return EASIECore.getDefault().getServer (Websphere4.getDefault().getId());
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench theWorkbench) {
		vU.B__111164asdlkfjw2asl_23(true, true);
    }       
}
