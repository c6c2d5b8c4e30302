package com.privavik.eclipse.jsf.core;

import com.privavik.eclipse.j2eedt.core.IWebProject;

import com.privavik.eclipse.jsf.modeler.model.JSFConfig;
import com.privavik.eclipse.jsf.preferences.JSFPreferenceConstants;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * A web project with the JSF nature, as the JSF wizards and the config validator see it: its
 * workspace project and the web root where the faces-config files live, and its JSF settings (the
 * implementation, the faces servlet's name and URL pattern) kept in the project's preferences.
 * While the load policy is off (a wizard setting them), the settings are the ones set here until
 * commitChanges stores them.
 */
public class JSFProject {

    static final String SERVLET_NAME = "servletName"; //$NON-NLS-1$
    static final String PATTERN = "urlPattern"; //$NON-NLS-1$

    private final IWebProject webProject;
    private boolean loadPolicy = true;
    private String impl;
    private String servletName;
    private String pattern;

    public JSFProject(IWebProject theWebProject) {
        webProject = theWebProject;
    }

    public IWebProject getWebProject() {
        return webProject;
    }

    public IProject getProject() {
        return webProject.getProject();
    }

    public String getName() {
        return webProject.getName();
    }

    /**
     * The web root, relative to the workspace (for example /shop/WebRoot).
     */
    public IPath getWebRootPath() {
        return webProject.getWebRootPath();
    }

    /** The project's JSF config files (the default one and those web.xml names) that exist. */
    public JSFConfig[] getConfigs() {
        return (JSFConfig[]) JSFConfigUtil.getConfigs(this).toArray(new JSFConfig[0]);
    }

    /** The project's config held in the file, or null when the file is none of them. */
    public JSFConfig getConfig(IFile file) {
        JSFConfig[] configs = getConfigs();
        for (int i = 0; i < configs.length; i++)
            if (file.equals(configs[i].getFile()))
                return configs[i];
        return null;
    }

    private IEclipsePreferences getPreferences() {
        return new ProjectScope(getProject()).getNode(JSFCore.PLUGIN_ID);
    }

    private String get(String key, String value) {
        return loadPolicy ? getPreferences().get(key, null) : value;
    }

    /** Until commitChanges, the settings read are the ones set here, not the stored ones. */
    public void disableLoadPolicy() {
        loadPolicy = false;
        impl = getPreferences().get(JSFPreferenceConstants.JSF_PREF_IMPL, null);
        servletName = getPreferences().get(SERVLET_NAME, null);
        pattern = getPreferences().get(PATTERN, null);
    }

    public void setReferenceImpl() {
        impl = JSFPreferenceConstants.JSF_PREF_IMPL_RI;
    }

    public void setMyFacesImpl() {
        impl = JSFPreferenceConstants.JSF_PREF_IMPL_MYFACES;
    }

    public void setMyFaces11Impl() {
        impl = JSFPreferenceConstants.JSF_PREF_IMPL_MYFACES11;
    }

    /** The implementation (a JSF_PREF_IMPL_* value), or null when none was chosen. */
    public String getImpl() {
        return get(JSFPreferenceConstants.JSF_PREF_IMPL, impl);
    }

    public void setServletName(String servletName) {
        this.servletName = servletName;
    }

    public String getServletName() {
        return get(SERVLET_NAME, servletName);
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return get(PATTERN, pattern);
    }

    /** Stores the settings set here in the project's preferences and reads them from there again. */
    public void commitChanges() throws BackingStoreException {
        IEclipsePreferences preferences = getPreferences();
        put(preferences, JSFPreferenceConstants.JSF_PREF_IMPL, impl);
        put(preferences, SERVLET_NAME, servletName);
        put(preferences, PATTERN, pattern);
        preferences.flush();
        loadPolicy = true;
    }

    private static void put(IEclipsePreferences preferences, String key, String value) {
        if (value == null)
            preferences.remove(key);
        else
            preferences.put(key, value);
    }
}
