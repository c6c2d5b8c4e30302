package com.privavik.eclipse.easie.core.ui.preference;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.easie.core.EASIEServer;
import com.privavik.eclipse.easie.core.IAppServer;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The launcher pages' common part: each edits the preferences of the server that
 * {@link #getServer()} names, unless a subclass sets another store.
 */
abstract class LauncherFieldEditorPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    private IPreferenceStore store;

    protected LauncherFieldEditorPreferencePage() {
        super(GRID);
    }

    /** The server whose settings the page edits. */
    protected IAppServer getServer() {
        return null;
    }

    /** The launcher plug-in of the page's server; <code>null</code> without a server. */
    protected PrivavikPlugin getPlugin() {
        IAppServer server = getServer();
        return server == null ? null : server.getLauncherPlugin();
    }

    /** Sets the page's store to its server's preferences. */
    protected void initPreferenceStore() {
        IAppServer server = getServer();
        if (server instanceof EASIEServer) {
            setPreferenceStore(((EASIEServer) server).getServerPreferences());
        } else if (server != null) {
            setPreferenceStore(server.getLauncherPlugin().getPreferenceStore());
        }
    }

    public void init(IWorkbench theWorkbench) {
        initPreferenceStore();
    }

    public void setPreferenceStore(IPreferenceStore theStore) {
        store = theStore;
        super.setPreferenceStore(theStore);
    }

    protected IPreferenceStore doGetPreferenceStore() {
        if (store == null) {
            initPreferenceStore();
        }
        return store;
    }
}
