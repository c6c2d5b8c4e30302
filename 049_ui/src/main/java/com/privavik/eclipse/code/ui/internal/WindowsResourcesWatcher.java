package com.privavik.eclipse.code.ui.internal;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * Windows watcher using the FILE_TREE modifier. One key on a project directory reports changes
 * anywhere in its subtree, so subfolders need no keys of their own.
 */
public class WindowsResourcesWatcher extends AbstractResourcesWatcher {

    public WindowsResourcesWatcher() throws IOException {
        super();
    }

    /**
     * Process all events for keys queued to the watcher.
     */
    public void processEvents() {
        // Blocks until a key is signaled. Each key is drained, then reset. The loop ends when the
        // service is closed or the thread is interrupted, and keeps running when no keys remain.
        for (;;) {

            // wait for key to be signaled
            WatchKey key;
            try {
                key = watcher.take();
            } catch (InterruptedException x) {
                return;
            } catch (ClosedWatchServiceException e) {
                return;
            }

            Watching watching = keys.get(key);
            if (watching == null) {
                continue;
            }
            Path dir = watching.path;
            IContainer parentFolder = watching.folder;
            if (dir == null) {
                continue;
            }

            for (WatchEvent<?> event : key.pollEvents()) {
                final WatchEvent.Kind<?> kind = event.kind();

                // An OVERFLOW event has no path context, so it is skipped. Changes lost in an
                // overflow are not refreshed.
                if (kind == StandardWatchEventKinds.OVERFLOW) {
                    continue;
                }

                // Context for directory entry event is the file name of entry
                WatchEvent<Path> ev = cast(event);
                // Under FILE_TREE the context is relative to the registered directory and may span
                // several segments, e.g. "src/lib/a.js".
                Path name = ev.context();
                Path child = dir.resolve(name);

                File childFile = child.toFile();
                IResource resource = getResource(parentFolder, childFile);
                // A deleted entry resolves to the member the workspace still knows; one it does not
                // know resolves to null here and is skipped, as are paths outside the project.
                if (resource == null) {
                    continue;
                }

                // discards events that are more than 20 levels deep on folders of the project
                if (resource.getFullPath().segmentCount() > 20) {
                    continue;
                }

                // New files are not yet known to the workspace and so are not accessible. The
                // nearest accessible ancestor is refreshed instead, falling back to the registered
                // container. For example, /p/new/f.txt under an unknown /p/new refreshes /p.
                if (!resource.isAccessible()) {
                    IResource parent = resource;
                    while (parent != null) {
                        if (parent.isAccessible()) {
                            break;
                        }
                        parent = parent.getParent();
                    }
                    if (parent != null && parent.isAccessible()) {
                        WatchProjectServiceImpl.addRefreshRequest(
                                new RefreshRequest(kind, parent, childFile.lastModified()));
                    } else {
                        WatchProjectServiceImpl.addRefreshRequest(
                                new RefreshRequest(kind, parentFolder, childFile.lastModified()));
                    }
                } else {
                    WatchProjectServiceImpl.addRefreshRequest(
                            new RefreshRequest(kind, resource, childFile.lastModified()));

                }

            }

            // reset key and remove from set if directory no longer accessible
            boolean valid = key.reset();
            if (!valid) {
                keys.remove(key);
            }

        }
    }

    /**
     * Translates the filesystem's childFile resource to an IResource based on the given
     * parentFolder
     * 
     * @param parentFolder The parent container to locate the resource
     * @param childFile The actual file in the filesystem
     * @return The corresponding IFile, IFolder or null if it could not be found
     */
    protected IResource getResource(IContainer parentFolder, File childFile) {
        // Only a project resolves children; any other container gives null. Example: project at
        // /ws/p and file /ws/p/src/a.js give getFile("src/a.js").
        if (parentFolder instanceof IProject) {
            IPath childPath = new org.eclipse.core.runtime.Path(childFile.getAbsolutePath());
            IPath parentPath = parentFolder.getLocation();
            if (parentPath.isPrefixOf(childPath)) {
                IPath relative = childPath.makeRelativeTo(parentPath);
                if (childFile.isDirectory()) {
                    return parentFolder.getFolder(relative);
                }
                if (childFile.isFile()) {
                    return parentFolder.getFile(relative);
                }
                return parentFolder.findMember(relative);
            }
        }
        return null;
    }

    /**
     * No need to register folders one by one, the whole tree is watched.
     */
    public void registerAll(IResource rootResource) {
        // do nothing since we use the FILE_TREE modifier
    }

    /**
     * Register the given directory with the WatchService
     */
    public WatchKey register(Path dir) throws IOException {
        // FILE_TREE makes this one registration cover every subdirectory, which is why registerAll
        // does nothing. The modifier is looked up again on each call.
        WatchKey key = dir.register(watcher,
                new WatchEvent.Kind[]{ StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
                        StandardWatchEventKinds.ENTRY_MODIFY },
                ResourcesWatcherFactory.getInstance().getTreeModifier());
        return key;
    }

}
