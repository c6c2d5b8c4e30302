/*
 * Operations for editing an Eclipse extension registry: removing extensions, whole configuration
 * elements or attributes, overriding or adding attribute values, and exposing the registry plus
 * its master token. Methods returning boolean report an outcome to the caller, and removeExtension
 * declares IllegalArgumentException.
 */
package com.privavik.copilot4eclipse.preprocess;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;

public interface IExtensionPointsPatchHelper {
  boolean removeExtension(IExtension extension) throws IllegalArgumentException;

  boolean overrideAttributeIfPresent(IConfigurationElement configurationElement, String attribute,
                                     String value);

  boolean addAttributeIfNotPresent(IConfigurationElement configurationElement, String attribute,
                                   String value);

  void removeAttribute(IConfigurationElement configurationElement, String attribute);

  void removeExtensions(String namespace, String... extensionIds);

  IExtensionRegistry getRegistry();

  Object getMasterToken();

  void removeConfigurationElement(IExtension e, IConfigurationElement configurationElement);
}
