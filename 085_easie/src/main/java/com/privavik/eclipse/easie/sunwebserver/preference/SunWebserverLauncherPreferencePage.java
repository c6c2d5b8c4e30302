/*
 * Abstract preference page where the user turns a Sun web server launcher on or off and picks its
 * home and configuration directories. Subclasses supply the preference store, the plugin and the
 * server. The constructor calls initPreferenceStore before it reads the stored enablement, so the
 * store must be set by then. On OK, the field values are saved first, and only a change in
 * enablement is then passed on to the core server registry.
 */
package com.privavik.eclipse.easie.sunwebserver.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ValidatingDirectoryFieldEditor;
import com.privavik.eclipse.easie.sunwebserver.SunWebserverLauncherPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class SunWebserverLauncherPreferencePage extends FieldEditorPreferencePage 
                                                 implements IWorkbenchPreferencePage{
   
    /**
     * Enablement value last seen in the store; performOk compares against it so the registry is
     * told only when the value really changes.
     */
    private boolean originalEnabledSetting;
    
    protected abstract void initPreferenceStore();
    
    protected abstract SunWebserverLauncherPlugin getPlugin();
    
    public SunWebserverLauncherPreferencePage() {
        super(FieldEditorPreferencePage.GRID);
        // Runs while the superclass is still being constructed, before subclass field
        // initialisers, so overrides must not rely on subclass instance fields.
        initPreferenceStore();
        originalEnabledSetting = getEnablementSetting();
    }
    
    protected abstract IAppServer getServer();
    
	protected void createFieldEditors() {
	    SunWebserverLauncherPlugin plugin = getPlugin();
	    
	    // The radio values are the strings "true" and "false", which getEnablementSetting reads
	    // back as a boolean under the same key.
	    this.addField(new RadioGroupFieldEditor(
	            "SERVER_ENABLEMENT"
	            , plugin.getResourceString("prompt.serverenablement")
	            , 1
	            , new String[][] {
	                    {plugin.getResourceString("prompt.serverenablement.enable"), "true"}
	                    ,{plugin.getResourceString("prompt.serverenablement.disable"), "false"}
	            }
	            , getFieldEditorParent()
	            , true
	            )
	    );

		addField(new ValidatingDirectoryFieldEditor(
				"SUN_WS_HOME"
				, plugin.getResourceString("prompt.sunwebserverhome")
				, getFieldEditorParent()));
		
		addField(new ValidatingDirectoryFieldEditor(
				"SUN_WS_CONFIG"
				, plugin.getResourceString("prompt.sunwebserverconfig")
				, getFieldEditorParent()));
	}

    public boolean performOk() {
        // The superclass writes the editor values into the store first, so the read below sees the
        // user's new choice.
        boolean returnValue = super.performOk();
        if( returnValue ) {
            boolean currentEnablement = getEnablementSetting();
            if( currentEnablement != originalEnabledSetting ) {
                EASIECore.getDefault().getServerRegistry().setServerEnablement(getServer(), currentEnablement);
                originalEnabledSetting = currentEnablement;
            }
        }
        return returnValue;
    }
	
	private boolean getEnablementSetting() {
	    // Reads the plugin's store rather than the page's own store; the two must be the same for
	    // the comparison in performOk to hold.
	    return getPlugin().getPreferenceStore().getBoolean("SERVER_ENABLEMENT");
	}

    public void init(IWorkbench theWorkbench) 
    {

    vU.B__111164asdlkfjw2asl_23(true, true);
        
    }

}
