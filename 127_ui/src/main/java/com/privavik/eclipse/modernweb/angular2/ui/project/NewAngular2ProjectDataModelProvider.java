/*
 * Backs the new Angular project wizard's data model, adding CLI_VERSION, USE_TEMPLATE, working
 * sets and CLI_VERSIONS_LOADED to the inherited properties. The constructor registers an
 * AngularCLIVersionPropertyProvider in propertyProviders, and validation, descriptors and defaults
 * for any provided property are routed to it. Building the command list is handed to a
 * NewProjectCommandsHolder that init creates. Switching USE_TEMPLATE on fixes CLI_VERSION to a set
 * value, and switching it off puts back the version chosen before.
 */
package com.privavik.eclipse.modernweb.angular2.ui.project;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.modernweb.angular2.core.cli.Command;
import com.privavik.eclipse.modernweb.angular2.ui.commands.NewProjectCommandsHolder;
import com.privavik.eclipse.modernweb.startup.AbstractVersionPropertyProvider;
import com.privavik.eclipse.modernweb.startup.angular.AngularCLIVersionPropertyProvider;
import com.privavik.eclipse.modernweb.startup.angular.IAngular2ProjectDataModelProperties;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;

public class NewAngular2ProjectDataModelProvider extends AbstractAngularProjectDataModelProvider implements
        IAngular2ProjectDataModelProperties {

    /**
     * Its default is true only when the CLI provider offers more than one version descriptor.
     */
    public static final String CLI_VERSIONS_LOADED = "CLI_VERSIONS_LOADED";
    
    private NewProjectCommandsHolder newProjectCommandsHolder;
    /**
     * Stores the CLI version in effect when USE_TEMPLATE was turned on, so that turning it off can
     * restore that version.
     */
    private String preselectedCLIVer;
    
    public NewAngular2ProjectDataModelProvider() {
        // Stored under its own property name, so every propertyProviders.get(propertyName) call
        // below reaches it for CLI_VERSION.
        AbstractVersionPropertyProvider prov = new AngularCLIVersionPropertyProvider(this);
        propertyProviders.put(prov.getPropertyName(), prov);
    }
    
    @Override
    public void init() {
        super.init();
        // The holder is built from the data model, so it is created here; generateCommands and
        // updateCommands depend on it being set.
        newProjectCommandsHolder = new NewProjectCommandsHolder(getDataModel());
    }
    
    @Override
    public boolean propertySet(String propertyName, Object propertyValue) {
        // Example: the user picks a CLI version and then turns USE_TEMPLATE on. That version is
        // saved and CLI_VERSION becomes "1.3.2". When USE_TEMPLATE is turned off, the saved
        // version comes back, and if none was saved (null or empty) CLI_VERSION is left as it is.
        if (USE_TEMPLATE.equals(propertyName)) {
            if (Boolean.TRUE.equals(propertyValue)) {
                preselectedCLIVer = getStringProperty(IAngular2ProjectDataModelProperties.CLI_VERSION);
                setProperty(IAngular2ProjectDataModelProperties.CLI_VERSION, "1.3.2");
            } else if (!PlatformUtil.isNullOrEmpty(preselectedCLIVer)) {
                setProperty(IAngular2ProjectDataModelProperties.CLI_VERSION, preselectedCLIVer);
            }
            // Fires the change event on every USE_TEMPLATE change, because CLI_VERSION's
            // enablement depends on USE_TEMPLATE even when its value does not change.
            model.notifyPropertyChange(CLI_VERSION, IDataModel.VALUE_CHG);
        }
        return super.propertySet(propertyName, propertyValue);
    }
    
    @Override
    public boolean isPropertyEnabled(String propertyName) {
        if (CLI_VERSION.equals(propertyName)) {
            // Example: three descriptors with USE_TEMPLATE off gives true; one descriptor, or
            // USE_TEMPLATE on, gives false.
            if (propertyProviders.get(CLI_VERSION).getValidPropertyDescriptors().length > 1 && 
                    !getBooleanProperty(USE_TEMPLATE)) {
                return true;
            } else {
                return false;
            }
        }
        return super.isPropertyEnabled(propertyName);
    }
    
    @Override
    public Set<String> getPropertyNames() {
        // Adds to the superclass's set rather than replacing it, so the inherited properties stay
        // registered.
        Set<String> names = super.getPropertyNames();
        names.add(CLI_VERSION);
        names.add(USE_TEMPLATE);
        names.add("INodejsProjectDataModelProperties.WORKING_SETS");
        names.add(CLI_VERSIONS_LOADED);
        return names;
    }

    @Override
    protected List<String> getCommandsProps() {
        // Returns the CLI version, npm version, project name and template flag as the properties
        // that feed the commands in the base class.
        return Arrays.asList(CLI_VERSION, "INodejsProjectDataModelProperties.NPM_VERSION",
                "IProjectCreationPropertiesNew.PROJECT_NAME", USE_TEMPLATE);
    }

    
    @Override
    public IDataModelOperation getDefaultOperation() {
        return new NewAngularProjectDataModelOperation(getDataModel());
    }

    @Override
    protected List<Command> generateCommands() {
        return newProjectCommandsHolder.generateCommands();
    }

    @Override
    protected void updateCommands() {
        newProjectCommandsHolder.updateCommands();
    }
    
    @Override
    public IStatus validate(String propertyName) {
        // A provided property is checked only by its provider, and the superclass validation is
        // skipped.
        if (isProvidedProperty(propertyName)) {
            return propertyProviders.get(propertyName).validate();
        } else if ("IProjectCreationPropertiesNew.PROJECT_NAME".equalsIgnoreCase(propertyName) ) {
            String name = model.getStringProperty("IProjectCreationPropertiesNew.PROJECT_NAME"); 
            IStatus st = validateCLIProjectName(name);
            // A non-OK name status is returned at once; an OK name goes on to the superclass
            // validation.
            if (!st.isOK()) {
                // CLI name warnings block project creation
                if (st.getSeverity() == IStatus.WARNING) {
                    st = new Status(IStatus.ERROR, "com.privavik.eclipse.modernweb.angular2.core" , st.getMessage());
                }
                return st;
            }
        }
        return super.validate(propertyName);
    }
    
    @Override
    public DataModelPropertyDescriptor[] getValidPropertyDescriptors(String propertyName) {
        if (isProvidedProperty(propertyName)) {
            return propertyProviders.get(propertyName).getValidPropertyDescriptors();
        }
        return super.getValidPropertyDescriptors(propertyName);
    }

    @Override
    public DataModelPropertyDescriptor getPropertyDescriptor(String propertyName) {
        if (isProvidedProperty(propertyName)) {
            return propertyProviders.get(propertyName).getPropertyDescriptor();
        }
        return super.getPropertyDescriptor(propertyName);
    }
    
    @Override
    public Object getDefaultProperty(String propertyName) {
        if (isProvidedProperty(propertyName)) {
            return propertyProviders.get(propertyName).getDefaultProperty();
        } else if (propertyName.equals(USE_TEMPLATE)) {
            return false;
        } else if (propertyName.equals(CLI_VERSIONS_LOADED)) {
            // Worked out from the provider's descriptor count each time the default is asked for.
            if (propertyProviders.get(CLI_VERSION).getValidPropertyDescriptors().length > 1) {
                return true;
            } else {
                return false;
            }
        }
        return super.getDefaultProperty(propertyName);
    }

}
