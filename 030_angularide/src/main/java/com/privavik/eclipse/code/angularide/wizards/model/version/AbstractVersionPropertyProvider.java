/*
 * Base for a wizard version dropdown backed by the descriptor list in versions. The constructor
 * runs init, which first shows the preset default versions and then asks the version provider for
 * the real list. Each answer records whether it came from cache, rebuilds the list through
 * doUpdateVersions and fires a change with code 4. doGetDefaultVersion picks the preselected
 * value, preferring the server-recommended version and inserting it into the list when absent.
 */
package com.privavik.eclipse.code.angularide.wizards.model.version;

import com.privavik.eclipse.code.angularide.wizards.model.angular.IAngularProjectDataModelProvider;
import com.privavik.eclipse.modernweb.startup.versions.IVersionCallback;
import com.privavik.eclipse.modernweb.startup.versions.VersionDescriptorComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

public abstract class AbstractVersionPropertyProvider extends AbstractVersionHandler {

    /**
     * The same event code that NPMVersionPropertyProvider fires after rebuilding its list.
     */
    public final static int DEFAULT_CHANGE_EVENT = 2;
    /**
     * Placeholders with a null value, appended to the preset list while the real list is pending;
     * contains never matches them.
     */
    private static final DataModelPropertyDescriptor LOADING_MORE_ITEMS_DESCRIPTOR = new DataModelPropertyDescriptor(null, "loading more versions...");
    protected static final DataModelPropertyDescriptor LOADING_ITEM_LIST_DESCRIPTOR = new DataModelPropertyDescriptor(null, "Loading list of versions...");
    protected boolean cachedVersionsUsed = false;
    /**
     * Replaced by doUpdateVersions and read by the descriptor getters; it may gain an entry in
     * doGetDefaultVersion.
     */
    protected List<DataModelPropertyDescriptor> versions = new ArrayList<>();
    protected IAngularProjectDataModelProvider hostProvider;
        
    public AbstractVersionPropertyProvider(IAngularProjectDataModelProvider hostProvider) {
        // init runs inside this constructor, so subclass overrides of it and of doUpdateVersions
        // execute before subclass field initializers run and before the host's model may be set.
        this.hostProvider = hostProvider;
        init();
    }
        
    public Object getDefaultProperty() {
        return doGetDefaultVersion(getPropertyName(), versions,  getDefaultVersions());
    }

    protected void init(){
    doUpdateVersions(getDefaultVersions());
    getVersionProvider().getVersions(new IVersionCallback() {

        @Override
        public void versionsObtained(String[] versions) {
            setCachedVersionsUsed(false);
            doUpdateVersions(versions);
            hostProvider.fireModelChange(getPropertyName(), 4);
        }

        @Override
        public void cachedVersionsObtained(String[] versions) {
            setCachedVersionsUsed(true);
            doUpdateVersions(versions);
            hostProvider.fireModelChange(getPropertyName(), 4);
        }
    });
    }

    public abstract String getPropertyName();

    /**
     * Returns true if cached version list is used.
     * 
     * @return
     */
    public boolean isCachedVersionsUsed() {
        return cachedVersionsUsed;
    }

    public void setCachedVersionsUsed(boolean cachedVersionsUsed) {
        this.cachedVersionsUsed = cachedVersionsUsed;
    }

    /**
     * Gets default version, that is used to prefill pulldown select. It is
     * either obtained from special server or taken from the first descriptor.
     * 
      @param presetDefaultVersions
     *            default versions, that are used while the descriptor list
     *            is empty
     * @return
     */
    protected String doGetDefaultVersion(String propertyName, List<DataModelPropertyDescriptor> descriptorsList, String[] presetDefaultVersions) {
        // With no descriptors, the last preset version is used. Otherwise the server default wins;
        // a null default, from a failed fetch or an unknown property name, falls back to the first
        // descriptor's value. The first call blocks on DefaultVersionsFetcher's network request.
        if (!descriptorsList.isEmpty()) {
            String defaultVer = DefaultVersionsFetcher.getInstance().getDefaultVersion(propertyName);
            if (defaultVer != null) {
                // A recommended version missing from the trimmed list is added, the list is
                // re-sorted, and a change is fired so the dropdown shows it.
                if (!contains(descriptorsList, defaultVer)) {
                    descriptorsList.add(new DataModelPropertyDescriptor(defaultVer));
                    Collections.sort(descriptorsList, new VersionDescriptorComparator());
                    hostProvider.fireModelChange(getPropertyName(), 4);
                }
                return defaultVer;
            } else
                return (String) descriptorsList.get(0).getPropertyValue();
        } else
            return presetDefaultVersions[presetDefaultVersions.length - 1];
    }

    /**
     * Checks if version list already has any version (as a value of a
     * descriptor).
     * 
     * @param verDescriptors
     * @param version
     * @return
     */
    protected boolean contains(List<DataModelPropertyDescriptor> verDescriptors, String version) {
        for (DataModelPropertyDescriptor descriptor : verDescriptors) {
            if (version.equals(descriptor.getPropertyValue()))
                return true;
        }
        return false;
    }

    protected List<DataModelPropertyDescriptor> createPropDescriptors(List<String> rawList, boolean isDefault) {
        List<DataModelPropertyDescriptor> resultList = new ArrayList<>();
        for (int i = 0; i < rawList.size(); i++) {
            String current = rawList.get(i);
            // Only a real list labels its first, newest entry; e.g. 6.1.0 and 5.9.0 become
            // Latest(6.1.0) and 5.9.0.
            if (i == 0 && !isDefault) {
                resultList.add(new DataModelPropertyDescriptor(current, "Latest(" + current + ")"));
            } else {
                resultList.add(new DataModelPropertyDescriptor(current));
            }
        }
        // A preset list ends with a loading placeholder; an empty one becomes just Loading list of
        // versions....
        if (isDefault) {
            if(rawList.isEmpty())
                resultList.add(LOADING_ITEM_LIST_DESCRIPTOR);
            else
                resultList.add(LOADING_MORE_ITEMS_DESCRIPTOR);
        }
        return resultList;
    }
    
    public DataModelPropertyDescriptor[] getValidPropertyDescriptors() {
            // Returns a new array, so changing it leaves versions untouched.
            return versions.toArray(new DataModelPropertyDescriptor[0]);
    }
    
    public DataModelPropertyDescriptor getPropertyDescriptor() {
      return hostProvider.findDescriptor(getPropertyName(), versions);
  }

    public abstract IStatus validate();
    
    @Override
    protected abstract String getLabel();

}
