/*
 * Singleton registry that maps launch-handle types to validators. It is filled once, when the
 * class initializes, by reading contributions to the launchHandleValidator extension point and
 * instantiating the class each one names. isValid passes a handle to the validator registered for
 * its type.
 */
package com.privavik.eclipse.code.debug.validator;

import com.privavik.eclipse.code.core.engine.model.LaunchHandle;
import com.privavik.eclipse.code.debug.CodeDebug;
import com.privavik.eclipse.code.debug.ILaunchHandleValidator;
import com.privavik.eclipse.code.ui.CodeUI;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class LaunchHandleValiationService {

    private static final String LAUNCH_HANDLE_VALIDATOR_EXTENSION_POINT = "com.privavik.eclipse.code.debug.launchHandleValidator";
    private static LaunchHandleValiationService instance = new LaunchHandleValiationService();
    /**
     * Keyed by each contribution's type attribute. With HashMap.put, a later contribution of the
     * same type replaces an earlier one.
     */
    private Map<String, ILaunchHandleValidator> validators = new HashMap<>();

    private LaunchHandleValiationService() {
        IConfigurationElement[] ces = Platform.getExtensionRegistry()
                .getConfigurationElementsFor(LAUNCH_HANDLE_VALIDATOR_EXTENSION_POINT);

        if (ces != null) {

            for (IConfigurationElement ce : ces) {

                try {
                    String className = ce.getAttribute("class");
                    String type = ce.getAttribute("type");
                    // Classes are loaded through the CodeDebug plugin's class loader. A class that
                    // can't be loaded or instantiated is logged and left out of the map.
                    @SuppressWarnings("unchecked")
                    Class<? extends ILaunchHandleValidator> clazz = (Class<? extends ILaunchHandleValidator>) CodeDebug
                            .getDefault().getClass().getClassLoader().loadClass(className);
                    validators.put(type, clazz.newInstance());
                } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                    CodeUI.getDefault().log(e);
                }
            }
        }

    }

    public static LaunchHandleValiationService getInstance() {
        return instance;
    }

    public boolean isValid(LaunchHandle handle) {
        // A null handle or a handle without a type is never valid.
        if (handle == null || handle.getType() == null)
            return false;

        ILaunchHandleValidator validator = validators.get(handle.getType());
        if (validator == null) {
            // Types with no registered validator always pass.
            return true; /** No handler for this type will always return true */
        }

        return validator.isValid(handle);
    }

}
