/*
 * Operations for extension patches: remove one extension, remove several by plugin and point IDs,
 * and reach the registry and its master token.
 */
package com.privavik.eclipse.code.patches;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;

public interface IExtensionPointsPatchHelper {
    boolean removeExtension(IExtension extension)
            throws IllegalArgumentException;

    void removeExtensions(final String pluginId,
            final String... extensionPointIds);

    IExtensionRegistry getRegistry();

    Object getMasterToken();
}
