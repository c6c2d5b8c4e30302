package com.privavik.eclipse.patches;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;

/**
 * This interface represents a helper class that allows patch developers to fix
 * or remove extension points.
 * 
 */
public interface IExtensionPointsPatchHelper {

    /**
     * Removes the given extension from the extension registry
     * 
     * @param ext
     *            extension to be removed
     * @return <code>true</code> if successful
     * @throws IllegalArgumentException
     */
    boolean removeExtension(IExtension ext) throws IllegalArgumentException;

    /**
     * Remove the given configuration element from the extension
     * 
     * @param extension
     * @param configurationElement
     */
    void removeConfigurationElement(
        IExtension extension,
        IConfigurationElement configurationElement
    );

    /**
     * Removes given extensions from the given extension point
     * 
     * @param extensionPointId
     *            id of extension point
     * @param extensionIds
     *            ids of extensions to be removed
     */
    void removeExtensions(String extensionPointId, String... extensionIds);

    /**
     * Removes the given attribute from the configuration element
     * 
     * @param configurationElement
     *            configuration element
     * @param attributeName
     *            name of attribute
     */
    void removeAttribute(
        IConfigurationElement configurationElement,
        String attributeName
    );

    /**
     * Overrides the value of the given attribute if the attribute is present
     * 
     * @param configurationElement
     *            configuration element
     * @param attributeName
     *            name of attribute
     * @param value
     *            new value to set
     * @return <code>true</code> if attribute was present and was changed to
     *         new value
     */
    boolean overrideAttributeIfPresent(
        IConfigurationElement configurationElement,
        String attributeName,
        String value
    );

    /**
     * Adds the given attribute if it is not present
     * 
     * @param configurationElement
     *            configuration element
     * @param attributeName
     *            name of attribute
     * @param value
     *            value to set
     * @return <code>true</code> if attribute was not present and was added
     */
    boolean addAttributeIfNotPresent(
        IConfigurationElement configurationElement,
        String attributeName,
        String value
    );

    /**
     * Access to the registry
     * 
     * @return the extension registry
     */
    IExtensionRegistry getRegistry();

    /**
     * Registry master object
     * 
     * @return the extension registry master object
     */
    Object getMasterToken();

}
