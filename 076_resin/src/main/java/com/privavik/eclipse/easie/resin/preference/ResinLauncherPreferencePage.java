package com.privavik.eclipse.easie.resin.preference;

import com.privavik.eclipse.easie.core.ValidatingDirectoryFieldEditor;
import com.privavik.eclipse.easie.core.ui.Messages;
import com.privavik.eclipse.easie.core.ui.preference.LauncherPreferencePage;
import com.privavik.eclipse.easie.resin.ResinConstant;
import com.privavik.eclipse.easie.resin.ResinLauncherPlugin;

import java.io.File;

import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Main launcher page of the Resin servers: the Resin home (RESIN_HOME), the configuration file
 * that the server starts with (RESIN_CONFIG) and the optional program arguments. Choosing a home
 * fills in the version's configuration file under it ({@link #getResinConfigFile(String)}).
 */
public abstract class ResinLauncherPreferencePage extends LauncherPreferencePage {

    private ValidatingDirectoryFieldEditor home;
    private FileFieldEditor config;

    /** The launcher plug-in whose settings and texts the page uses. */
    protected abstract ResinLauncherPlugin getPlugin();

    /** The configuration file of a Resin installed at theHome: conf/resin.conf. */
    protected String getResinConfigFile(String theHome) {
        String home = ValidatingDirectoryFieldEditor.removeSeparatorFromPathIfNeeded(theHome);
        return home + File.separator + "conf" + File.separator + "resin.conf"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected void internalCreateFieldEditors() {
        ResinLauncherPlugin plugin = getPlugin();
        home = new ValidatingDirectoryFieldEditor(ResinConstant.RESIN_HOME_KEY,
                plugin.getResourceString(ResinConstant.RESIN_HOME_PROMPT_KEY), getFieldEditorParent());
        addField(home);
        config = new FileFieldEditor(ResinConstant.RESIN_CONFIG_KEY,
                plugin.getResourceString(ResinConstant.RESIN_CONFIG_PROMPT_KEY), getFieldEditorParent());
        addField(config);
        addField(new StringFieldEditor("OPT_PROGRAM_ARGS", Messages.Prompt_Opt_Program_Args, getFieldEditorParent())); //$NON-NLS-1$
    }

    /** A new home sets the configuration file to the one under it; the user may change it after. */
    public void propertyChange(PropertyChangeEvent theEvent) {
        if (home != null && config != null && home.equals(theEvent.getSource())
                && FileFieldEditor.VALUE.equals(theEvent.getProperty())) {
            config.setStringValue(getResinConfigFile(String.valueOf(theEvent.getNewValue())));
        }
        super.propertyChange(theEvent);
    }
}
