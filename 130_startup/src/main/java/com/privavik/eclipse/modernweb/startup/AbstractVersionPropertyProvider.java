/*
 * Builds the selectable version list for one property of a WTP data model and chooses its default.
 * Construction stores the host provider and runs init, which first fills the list from preset
 * versions and then asks the version provider for real ones. Each callback result replaces the
 * list through doUpdateVersions and then notifies the host. The versions list is shared state:
 * doUpdateVersions implementations rebuild it, doGetDefaultVersion may add to it, and the
 * descriptor getters read it.
 */
package com.privavik.eclipse.modernweb.startup;

import com.privavik.eclipse.modernweb.startup.angular.IAngularProjectDataModelProvider;
import com.privavik.eclipse.modernweb.startup.versions.DefaultVersionsFetcher;
import com.privavik.eclipse.modernweb.startup.versions.IVersionCallback;
import com.privavik.eclipse.modernweb.startup.versions.VersionDescriptorComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

/**
 * 
 * Abstract class for all version property providers
 * Its implementation provides the following abilities:
 * 1. Controls the process of version list getting and it's updating;
 * 2. Introduces a default version property.
 * 
 */
public abstract class AbstractVersionPropertyProvider extends AbstractVersionHandler {
	
	public final static int DEFAULT_CHANGE_EVENT = 2;
	
	private static final DataModelPropertyDescriptor LOADING_MORE_ITEMS_DESCRIPTOR = 
			new DataModelPropertyDescriptor(null, NodeMessages.LOADING_MORE_MSG);

	protected static final DataModelPropertyDescriptor LOADING_ITEM_LIST_DESCRIPTOR =
			new DataModelPropertyDescriptor(null, NodeMessages.LOADING_LIST_MSG);

	/**
	 * The callbacks set this before each list update, so it describes the list delivered most
	 * recently.
	 */
	protected boolean cachedVersionsUsed = false;
	
	protected List<DataModelPropertyDescriptor> versions = new ArrayList<>();
	
	protected IAngularProjectDataModelProvider hostProvider;
	
	/**
	 * init runs inside this constructor, so subclass overrides of init, getDefaultVersions and
	 * getVersionProvider execute before the subclass constructor body and before subclass field
	 * initializers, which would then overwrite anything those overrides assigned.
	 */
	public AbstractVersionPropertyProvider(IAngularProjectDataModelProvider hostProvider) {
		this.hostProvider = hostProvider;
		init();
	}
	
	/**
	 * Passes the shared versions list, so asking for the default can grow and re-sort that list.
	 */
	public Object getDefaultProperty() {
		return doGetDefaultVersion(getPropertyName(), versions, getDefaultVersions());
	}
	
	protected void init() {
		// Preset versions fill the list first so the property has choices while the provider's
		// lookup is pending.
		doUpdateVersions(getDefaultVersions());
		getVersionProvider().getVersions(new IVersionCallback() {
			@Override
			public void versionsObtained(String[] versions) {
				// The flag is set before the list is rebuilt and the host is notified, so
				// listeners that react to the change see the new list together with the matching
				// flag.
				setCachedVersionsUsed(false);
				doUpdateVersions(versions);
				// Notify WTP data model about its provider update (valid values changed)
				hostProvider.fireModelChange(getPropertyName(), 4);
			}
			
			@Override
			public void cachedVersionsObtained(String[] versions) {
				setCachedVersionsUsed(true);
				doUpdateVersions(versions);
				// Notify WTP data model about its provider update (valid values changed)
				hostProvider.fireModelChange(getPropertyName(), 4);
			}
		});
	}
	
	public abstract String getPropertyName();
	
	/**
	 * Tells whether the current version list was loaded from cache.
	 */
	public boolean isCachedVersionsUsed() {
		return cachedVersionsUsed;
	}

	public void setCachedVersionsUsed(boolean cachedVersionsUsed) {
		this.cachedVersionsUsed = cachedVersionsUsed;
	}
		
	/**
	 * Order of choice: when the list is non-empty, a default from DefaultVersionsFetcher if it
	 * returns one, else the list's first entry; when the list is empty, the last preset. For
	 * example, an empty list with presets {"7.8.0","7.9.0","7.10.0"} gives "7.10.0". The preset
	 * array must be non-empty.
	 */
	protected String doGetDefaultVersion(String propertyName, List<DataModelPropertyDescriptor> descriptorsList, 
			String[] presetDefaultVersions) {
		if (!descriptorsList.isEmpty()) {
			String defaultVer = DefaultVersionsFetcher.getInstance().getDefaultVersion(propertyName);
			if (defaultVer != null) {
				// A fetched default that is missing from the list is added and the list is
				// re-sorted so it stays selectable, and the host is told that the choices changed.
				if (!contains(descriptorsList, defaultVer)) {
					descriptorsList.add(new DataModelPropertyDescriptor(defaultVer));
					Collections.sort(descriptorsList, new VersionDescriptorComparator());
					hostProvider.fireModelChange(getPropertyName(), 4); 
				}
				return defaultVer;
			}
			else return (String) descriptorsList.get(0).getPropertyValue();
		}
		else return presetDefaultVersions[presetDefaultVersions.length - 1];
	}
	
	protected boolean contains(List<DataModelPropertyDescriptor> verDescriptors, String version) {
		for (DataModelPropertyDescriptor descriptor : verDescriptors) {
			// equals is called on the argument, so descriptors with null values, such as the
			// loading placeholders, never match, and version must be non-null.
			if (version.equals(descriptor.getPropertyValue())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Example: rawList ["7.10.0","7.9.0"] with isDefault false gives "Latest(7.10.0)" then
	 * "7.9.0". With isDefault true both keep plain labels and a "loading more" placeholder is
	 * appended. An empty default list yields only the "loading list" placeholder.
	 */
	protected List<DataModelPropertyDescriptor> createPropDescriptors(List<String> rawList, boolean isDefault) {
		List<DataModelPropertyDescriptor> resultList = new ArrayList<>();
		for (int i = 0; i < rawList.size(); i++) {
			String current = rawList.get(i);
			if (i == 0 && !isDefault) {
				resultList.add(new DataModelPropertyDescriptor(current, "Latest(" + current + ")"));
			}
			else resultList.add(new DataModelPropertyDescriptor(current));								
		}
		if (isDefault) {
			if (rawList.isEmpty()) {
				resultList.add(LOADING_ITEM_LIST_DESCRIPTOR);
			}
			else {
				resultList.add(LOADING_MORE_ITEMS_DESCRIPTOR);
			}
		}
		return resultList;
	}
	
	public DataModelPropertyDescriptor[] getValidPropertyDescriptors() {
		// Returns a new array on each call, so changes to the array do not reach the list.
		return versions.toArray(new DataModelPropertyDescriptor[versions.size()]);
	}
	
	public DataModelPropertyDescriptor getPropertyDescriptor() {
		return hostProvider.findDescriptor(getPropertyName(), versions);
	}
	
	public abstract IStatus validate();
	
	@Override
	protected abstract String getLabel();

}
