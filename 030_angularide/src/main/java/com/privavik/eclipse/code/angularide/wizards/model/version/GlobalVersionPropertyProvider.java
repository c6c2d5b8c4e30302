/*
 * Adds a system installation entry to the version dropdown. Its value is DEFAULT_VER_CONSTANT, and
 * its label shows the version that GlobalVersionProvider probes in the background. When the probe
 * reports, a change is fired so the list, and with it that entry, is rebuilt.
 */
package com.privavik.eclipse.code.angularide.wizards.model.version;

import com.privavik.eclipse.code.angularide.wizards.model.angular.IAngularProjectDataModelProvider;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

/**
 * Common abstract class for version property providers that obtain not only list
 * of versions, but also global version installed in system.
 */
public abstract class GlobalVersionPropertyProvider extends AbstractVersionPropertyProvider implements IGlobalVersionCallback{

    /** global nodejs/npm/ng version installation */
    protected GlobalVersionProvider globalVersionProvider;

    /**
     * Rebuilt on each getValidPropertyDescriptors call; null until the first call.
     */
    protected DataModelPropertyDescriptor globalDescriptor;

    public GlobalVersionPropertyProvider(IAngularProjectDataModelProvider hostProvider) {
        super(hostProvider);
    }
    
    @Override
    protected void init() {
        // Must be set before super.init, since init runs from the superclass constructor; creating
        // it also starts the system version probe.
        globalVersionProvider = new GlobalVersionProvider(getConsoleCommand(), this);
        super.init();
    }
    
    protected abstract String getConsoleCommand();

    @Override
    public DataModelPropertyDescriptor[] getValidPropertyDescriptors() {
        DataModelPropertyDescriptor[] array = new DataModelPropertyDescriptor[versions.size() + 1];
        versions.toArray(array);
        globalDescriptor = globalVersionProvider.createGlobalVerPropDescriptor();
        // The last slot, which toArray leaves null past the list's end, holds the system entry.
        array[array.length-1] = globalDescriptor;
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
            // The system entry is not in versions, so the host lookup would not find it.
            if ("DEFAULT_VER_CONSTANT".equals(value) && globalDescriptor != null)
                return globalDescriptor;
        }
        return super.getPropertyDescriptor();
    }    

}
