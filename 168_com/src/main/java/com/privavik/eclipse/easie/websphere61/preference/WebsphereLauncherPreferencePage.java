/*
 * Edits the WebSphere launcher settings kept in the plugin's preference store, with one field
 * editor per key laid out in a grid. When the home-directory editor changes, propertyChange fills
 * the profile, node and cell editors with values derived from that directory and the local host
 * name. After a successful OK, performOk compares the stored enablement flag with the last value
 * it saw. Only when the flag differs does it pass the new value to the core server registry, for
 * the server found by the Websphere61 id.
 */
package com.privavik.eclipse.easie.websphere61.preference;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ValidatingDirectoryFieldEditor;
import com.privavik.eclipse.easie.websphere61.Websphere61;
import com.privavik.eclipse.easie.websphere61.WebsphereLauncherPlugin;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class WebsphereLauncherPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
    /**
     * Starts from the constructor's read and is refreshed after each registry update, so the
     * registry hears only of real changes to the flag.
     */
    private boolean originalEnabledSetting;

    /**
     * Kept as fields so propertyChange can recognise the home editor as an event source and write
     * into the other three editors.
     */
    DirectoryFieldEditor wsHomeDir;
    DirectoryFieldEditor wsProfileDir;
    StringFieldEditor wsNodeName;
    StringFieldEditor wsCellName;

    public WebsphereLauncherPreferencePage() {
        super(FieldEditorPreferencePage.GRID);
        // The store must be set before the enablement flag is read, since getEnablementSetting
        // reads this same plugin store.
        IPreferenceStore store = WebsphereLauncherPlugin.getInstance().getPreferenceStore();
        setPreferenceStore(store);
        originalEnabledSetting = getEnablementSetting();
    }

    protected void createFieldEditors() {
        WebsphereLauncherPlugin plugin = WebsphereLauncherPlugin.getInstance();

        // The choices store the strings "true" and "false", which getBoolean later reads back as
        // the enablement flag.
        RadioGroupFieldEditor serverEnableField = new RadioGroupFieldEditor(
                "SERVER_ENABLEMENT",
                plugin.getResourceString("prompt.serverenablement"),
                1,
                new String[][] {{
                    plugin.getResourceString("prompt.serverenablement.enable"), "true"
                }, {
                    plugin.getResourceString("prompt.serverenablement.disable"), "false"
                }}, getFieldEditorParent(), true);

        addField(serverEnableField);

        wsHomeDir = new ValidatingDirectoryFieldEditor(
                "WEBSPHERE_HOME", plugin
                        .getResourceString("prompt.webspherehome"),
                getFieldEditorParent());
        addField(wsHomeDir);

        wsProfileDir = new ValidatingDirectoryFieldEditor(
                "PROFILE_ROOT", plugin
                        .getResourceString("prompt.profileroot"),
                getFieldEditorParent());
        addField(wsProfileDir);

        wsNodeName = new StringFieldEditor(
                "NODENAME", plugin
                        .getResourceString("prompt.nodename"),
                getFieldEditorParent());
        addField(wsNodeName);
        
        wsCellName = new StringFieldEditor(
                "CELLNAME", plugin
                        .getResourceString("prompt.cellname"),
                getFieldEditorParent());
        addField(wsCellName);

        addField(new StringFieldEditor("SERVERNAME", plugin
                .getResourceString("prompt.servername"),
                getFieldEditorParent()));

        addField(new BooleanFieldEditor("DEBUG", plugin
                .getResourceString("prompt.debug"),
                getFieldEditorParent()));

        addField(new StringFieldEditor("OPT_PROGRAM_ARGS", plugin
                .getResourceString("prompt.optprogramargs"),
                getFieldEditorParent()));

        addField(new StringFieldEditor("SHUTDOWN_ARGS", plugin
                .getResourceString("prompt.optshutdownargs"),
                getFieldEditorParent()));

    }

    public void propertyChange(PropertyChangeEvent event) {
        // The null check covers events that arrive before createFieldEditors has built the
        // editors.
        if (wsHomeDir != null && wsHomeDir.equals(event.getSource())) {
            String newWSHome = ValidatingDirectoryFieldEditor.removeSeparatorFromPathIfNeeded(event
                    .getNewValue().toString());
            // Example: a home of /opt/IBM/WebSphere gives a profile path of
            // /opt/IBM/WebSphere/profiles/AppSrv01 when the separator is "/".
            String newProfileDir = newWSHome + File.separator + "profiles" + File.separator
                    + "AppSrv01";
            String hostname = null;
            // If the local host cannot be resolved, hostname stays null and the node and cell
            // fields are left as they were.
            try {
                hostname = InetAddress.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
                // ignore
            }
            // The profile field is overwritten only when the derived directory exists on disk;
            // otherwise the user's value stays.
            if (new File(newProfileDir).exists()) {
                wsProfileDir.setStringValue(newProfileDir);
            }
            if (hostname != null) {
                // Example: host "dev1" gives node "dev1Node01" and cell "dev1Node01Cell".
                wsNodeName.setStringValue(hostname + "Node01");
                wsCellName.setStringValue(hostname + "Node01Cell");
            }
        }
        // The base handling still runs for every event, including the home editor's, so the page's
        // validity tracking stays current.
        super.propertyChange(event);
    }

    @Override
    public boolean performOk() {
        // The base class stores every field value first, so getEnablementSetting then sees the
        // value just chosen; when it returns false, the registry is left alone.
        boolean returnValue = super.performOk();
        if (returnValue) {
            boolean currentEnablement = getEnablementSetting();
            if (currentEnablement != originalEnabledSetting) {
                EASIECore.getDefault().getServerRegistry()
                        .setServerEnablement(getServer(), currentEnablement);
                originalEnabledSetting = currentEnablement;
            }
        }
        return returnValue;
    }

    private boolean getEnablementSetting() {
        return WebsphereLauncherPlugin.getInstance().getPreferenceStore().getBoolean(
                "SERVER_ENABLEMENT");
    }

    protected IAppServer getServer() {
        // Looked up afresh on each call; performOk passes the result to the registry together with
        // the new flag.
        return EASIECore.getDefault().getServer(Websphere61.getDefault().getId());
    }

    public void init(IWorkbench workbench) {
      vU.B__111164asdlkfjw2asl_23(true, true);
    }
}
