/*
 * Adds one extra entry to the version choices for a system-installed tool, which a
 * GlobalVersionProvider detects by running the subclass's console command. When detection finishes
 * the host is notified, the choices are rebuilt with a fresh label, and the marker value
 * NodeConstants.DEFAULT_VER_CONSTANT maps back to that entry.
 */
package com.privavik.eclipse.modernweb.startup;

import com.privavik.eclipse.modernweb.startup.angular.IAngularProjectDataModelProvider;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

public abstract class GlobalVersionPropertyProvider extends AbstractVersionPropertyProvider implements IGlobalVersionCallback {

	protected GlobalVersionProvider globalVersionProvider;
	
	protected DataModelPropertyDescriptor globalDescriptor;
	
	public GlobalVersionPropertyProvider(IAngularProjectDataModelProvider hostProvider) {
		super(hostProvider);
	}

	@Override
	protected void init() {
		// This is created before super.init. Because this init runs from the superclass
		// constructor, the field must have no initializer, or the initializer would overwrite this
		// assignment afterwards.
		globalVersionProvider = new GlobalVersionProvider(getConsoleCommand(), this); 
		super.init();
	}
	
	protected abstract String getConsoleCommand();
	
	@Override
	public DataModelPropertyDescriptor[] getValidPropertyDescriptors() {
		DataModelPropertyDescriptor[] array = new DataModelPropertyDescriptor[versions.size() + 1]; // + global version placeholder
		versions.toArray(array);
		// Rebuilt on each call so the label follows the latest detection result, and stored for
		// getPropertyDescriptor. For example, three versions give an array of four, with this
		// entry at index 3.
		globalDescriptor = globalVersionProvider.createGlobalVerPropDescriptor();
		array[array.length - 1] = globalDescriptor;
		return array;
	}
	
	@Override
	public IStatus validate() {
		String version = hostProvider.getDataModel().getStringProperty(getPropertyName());
		return validateDefaultVersion(version);
	}
	
	protected abstract IStatus validateDefaultVersion(String version);

	@Override
	public void globalVersionObtained(String version) {
		hostProvider.fireModelChange(getPropertyName(), 4);
	}
	
	@Override
	public DataModelPropertyDescriptor getPropertyDescriptor() {
		if (hostProvider.getDataModel() != null) {
	        Object value = hostProvider.getDataModel().getProperty(getPropertyName());
	        // The versions list never holds the system entry, so the marker value resolves to it
	        // only after getValidPropertyDescriptors has stored globalDescriptor.
	        if (NodeConstants.DEFAULT_VER_CONSTANT.equals(value) && globalDescriptor != null) {
	        	return globalDescriptor;
	        }
		}
		return super.getPropertyDescriptor();
	}
	
}
