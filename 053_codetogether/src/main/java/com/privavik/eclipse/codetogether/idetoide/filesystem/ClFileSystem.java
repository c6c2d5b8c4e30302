/*
 * Resolves ctfile URIs to file stores by finding the client service for the URI and asking its
 * file system client for the store. When no service matches, or the lookup fails, it returns a
 * placeholder store that does not exist.
 */
package com.privavik.eclipse.codetogether.idetoide.filesystem;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.idetoide.apis.IClFileSystemClient;
import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService;

import java.net.URI;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileSystem;
import org.eclipse.core.internal.filesystem.NullFileStore;
import org.eclipse.core.runtime.Path;

@SuppressWarnings("restriction")
public class ClFileSystem extends FileSystem {

    /**
     * The constructor sets it, so it holds the most recently created instance;
     * ClFileStore.getFileSystem returns it.
     */
    public static ClFileSystem INSTANCE;

    public ClFileSystem() {
        INSTANCE = this;
    }

    @Override
    public IFileStore getStore(URI uri) {
        try {
            ClIDEClientService service = ClIDEClientService.getClientFor(uri);
            if (service != null) {
                // Blocks until the file system client service is available.
                IClFileSystemClient fileSystemClient = service.getService(IClFileSystemClient.class).get();
                return fileSystemClient.getFileStore(uri);
            }
        } catch (Exception ex) {
            // A lookup error is logged and also ends in the placeholder store.
            CodeTogetherCore.log(ex);
        }
        // no client available for this URI, fall back to a store that does not exist
        return new NullFileStore(new Path(uri.getPath()));
    }

}
