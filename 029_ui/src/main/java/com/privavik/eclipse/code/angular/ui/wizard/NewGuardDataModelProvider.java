/*
 * Data model provider for guards. It adds one boolean property per guard interface, named by
 * prefixing "Implement", for example "ImplementCanActivate". These properties are enabled only
 * when the selected project is Angular 7.3.0 or newer. Their enablement is re-announced whenever
 * the project or source folder changes. contributeAdditionalArgs turns each checked one into a
 * pair of "--implements" arguments.
 */
package com.privavik.eclipse.code.angular.ui.wizard;

import com.privavik.eclipse.code.core.projects.util.AngularProjectUtil;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class NewGuardDataModelProvider extends NewElementDataModelProvider {

    /**
     * Also used by isPropertyEnabled, which matches interface properties by this prefix.
     */
    private static final String IMPLEMENT_PREFFIX = "Implement";

    /**
     * Order matters: index i here pairs with index i of getGuardInterfaceProps, and index 0 is the
     * only one that defaults to true.
     */
    private final static String[] GUARD_INTERFACES = new String[] { "CanActivate", "CanActivateChild", "CanLoad" };

    @Override
    public boolean propertySet(final String propertyName, final Object propertyValue) {
        boolean result = super.propertySet(propertyName, propertyValue);
        // Changing the project can change the Angular version, so listeners are told to ask
        // isPropertyEnabled again for every interface property.
        if (propertyName.equals("IModernwebDataModelProperties.PROJECT")
                || propertyName.equals("IModernwebDataModelProperties.SOURCE_FOLDER")) {
            for (String curPropName : getGuardInterfaceProps()) {
                model.notifyPropertyChange(curPropName, IDataModel.ENABLE_CHG);
            }
        }
        return result;
    }

    @Override
    public Set<String> getPropertyNames() {
        Set<String> propertyNames = super.getPropertyNames();
        for (String propName : getGuardInterfaceProps()) {
            propertyNames.add(propName);
        }
        return propertyNames;
    }

    public static String[] getGuardInterfaces() {
        return GUARD_INTERFACES;
    }

    /**
     * Builds a new array on each call, for example "CanLoad" becomes "ImplementCanLoad".
     */
    public static String[] getGuardInterfaceProps() {
        String[] guardInterfaceProps = new String[GUARD_INTERFACES.length];
        for (int i = 0; i < guardInterfaceProps.length; i++) {
            guardInterfaceProps[i] = IMPLEMENT_PREFFIX + GUARD_INTERFACES[i];
        }
        return guardInterfaceProps;
    }

    @Override
    public boolean isPropertyEnabled(final String propertyName) {
        // An empty project path falls through to the superclass rule instead of checking a
        // version.
        if (propertyName.startsWith(IMPLEMENT_PREFFIX)) {
            String projectPath = getStringProperty("IModernwebDataModelProperties.PROJECT");
            if (!projectPath.isEmpty()) {
                IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectPath);
                return AngularProjectUtil.checkAngularProjectMinVer(project, "7.3.0");
            }
        }
        return super.isPropertyEnabled(propertyName);
    }

    @Override
    public Object getDefaultProperty(final String propertyName) {
        if ("IModernwebDataModelProperties.ELEMENT_TYPE".equals(propertyName)) {
            return NewElementWizard.GUARD;
        }
        int idx = ArrayUtils.indexOf(getGuardInterfaceProps(), propertyName);
        if (idx >= 0) {
            // Only the first property, ImplementCanActivate, starts checked; the others start
            // unchecked.
            return idx == 0;
        }
        return super.getDefaultProperty(propertyName);
    }

    @Override
    protected void contributeAdditionalArgs(List<String> argsList) {
        super.contributeAdditionalArgs(argsList);

        IProject project = ResourcesPlugin.getWorkspace().getRoot()
                .getProject(getStringProperty("IModernwebDataModelProperties.PROJECT"));
        // For older projects no interface arguments are added, even when checkboxes hold true.
        if (!AngularProjectUtil.checkAngularProjectMinVer(project, "7.3.0"))
            return;

        String[] props = getGuardInterfaceProps();
        for (int i = 0; i < props.length; i++) {
            // For example, with CanActivate and CanLoad checked the list gains "--implements
            // CanActivate --implements CanLoad".
            if (model.getBooleanProperty(props[i])) {
                argsList.add("--implements");
                argsList.add(getGuardInterfaces()[i]);
            }
        }
    }

}
