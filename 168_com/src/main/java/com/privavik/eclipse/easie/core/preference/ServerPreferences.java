package com.privavik.eclipse.easie.core.preference;

import com.privavik.eclipse.core.ui.console.IConsoleColorProviderFactory;
import com.privavik.eclipse.easie.core.IAppServer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;

/**
 * A server's view of its launcher plug-in's preference store. Several servers of one plug-in keep
 * their settings apart by prefixing the keys with the server id.
 */
public class ServerPreferences implements IServerPreferences {

    private final IAppServer server;
    private final IPreferenceStore store;
    private final boolean prefixWithServerId;

    public ServerPreferences(IAppServer theServer, IPreferenceStore theStore, boolean isPrefixWithServerId) {
        server = theServer;
        store = theStore;
        prefixWithServerId = isPrefixWithServerId;
    }

    public IAppServer getServer() {
        return server;
    }

    public String getServerInstallationDirectory() {
        return null;
    }

    /** The colours of the server's console; <code>null</code> for the plain console. */
    public IConsoleColorProviderFactory getConsoleColorProviderFactory() {
        return null;
    }

    private String key(String theName) {
        return prefixWithServerId ? server.getId() + "." + theName : theName; //$NON-NLS-1$
    }

    public void addPropertyChangeListener(IPropertyChangeListener listener) {
        store.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(IPropertyChangeListener listener) {
        store.removePropertyChangeListener(listener);
    }

    public boolean contains(String name) {
        return store.contains(key(name));
    }

    public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {
        store.firePropertyChangeEvent(key(name), oldValue, newValue);
    }

    public boolean getBoolean(String name) {
        return store.getBoolean(key(name));
    }

    public boolean getDefaultBoolean(String name) {
        return store.getDefaultBoolean(key(name));
    }

    public double getDefaultDouble(String name) {
        return store.getDefaultDouble(key(name));
    }

    public float getDefaultFloat(String name) {
        return store.getDefaultFloat(key(name));
    }

    public int getDefaultInt(String name) {
        return store.getDefaultInt(key(name));
    }

    public long getDefaultLong(String name) {
        return store.getDefaultLong(key(name));
    }

    public String getDefaultString(String name) {
        return store.getDefaultString(key(name));
    }

    public double getDouble(String name) {
        return store.getDouble(key(name));
    }

    public float getFloat(String name) {
        return store.getFloat(key(name));
    }

    public int getInt(String name) {
        return store.getInt(key(name));
    }

    public long getLong(String name) {
        return store.getLong(key(name));
    }

    public String getString(String name) {
        return store.getString(key(name));
    }

    public boolean isDefault(String name) {
        return store.isDefault(key(name));
    }

    public boolean needsSaving() {
        return store.needsSaving();
    }

    public void putValue(String name, String value) {
        store.putValue(key(name), value);
    }

    public void setDefault(String name, double value) {
        store.setDefault(key(name), value);
    }

    public void setDefault(String name, float value) {
        store.setDefault(key(name), value);
    }

    public void setDefault(String name, int value) {
        store.setDefault(key(name), value);
    }

    public void setDefault(String name, long value) {
        store.setDefault(key(name), value);
    }

    public void setDefault(String name, String defaultObject) {
        store.setDefault(key(name), defaultObject);
    }

    public void setDefault(String name, boolean value) {
        store.setDefault(key(name), value);
    }

    public void setToDefault(String name) {
        store.setToDefault(key(name));
    }

    public void setValue(String name, double value) {
        store.setValue(key(name), value);
    }

    public void setValue(String name, float value) {
        store.setValue(key(name), value);
    }

    public void setValue(String name, int value) {
        store.setValue(key(name), value);
    }

    public void setValue(String name, long value) {
        store.setValue(key(name), value);
    }

    public void setValue(String name, String value) {
        store.setValue(key(name), value);
    }

    public void setValue(String name, boolean value) {
        store.setValue(key(name), value);
    }
}
