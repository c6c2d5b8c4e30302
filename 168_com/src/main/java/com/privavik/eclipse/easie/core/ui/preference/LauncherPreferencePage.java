package com.privavik.eclipse.easie.core.ui.preference;

import com.privavik.eclipse.easie.core.EASIEConstant;
import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ui.Messages;

import org.eclipse.jface.preference.RadioGroupFieldEditor;

/**
 * A server's main launcher page: whether the server is enabled, then the server's own settings
 * ({@link #internalCreateFieldEditors()}).
 */
public abstract class LauncherPreferencePage extends LauncherFieldEditorPreferencePage {

    protected void createFieldEditors() {
        addField(new RadioGroupFieldEditor(EASIEConstant.SERVER_ENABLEMENT_KEY, Messages.Launcher_Server_Enablement, 1,
                new String[][] { { Messages.Launcher_Enable, "true" }, { Messages.Launcher_Disable, "false" } }, //$NON-NLS-1$ //$NON-NLS-2$
                getFieldEditorParent(), true));
        internalCreateFieldEditors();
    }

    /** Adds the server type's own fields (its home directory, ...). */
    protected void internalCreateFieldEditors() {
    }

    /** Stores the fields and tells the server registry the server's enablement. */
    public boolean performOk() {
        boolean isOk = super.performOk();
        IAppServer server = getServer();
        if (isOk && server != null) {
            EASIECore.getDefault().getServerRegistry().setServerEnablement(server,
                    getPreferenceStore().getBoolean(EASIEConstant.SERVER_ENABLEMENT_KEY));
        }
        return isOk;
    }
}
