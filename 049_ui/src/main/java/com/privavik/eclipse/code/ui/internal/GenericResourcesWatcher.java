/*
 * Registers the folders of an Eclipse resource tree with a java.nio watch service, then turns the
 * service's file events into workspace refresh requests. registerAll puts a Watching entry
 * (workspace folder plus filesystem path) into the inherited keys map for each registered
 * WatchKey. processEvents blocks on the inherited watcher, looks up the folder for each signalled
 * key, registers directories named in events the same way, and hands the remaining events to
 * WatchProjectServiceImpl. register uses that same watcher, so keys it returns are the ones
 * processEvents receives.
 */
package com.privavik.eclipse.code.ui.internal;

import com.privavik.eclipse.code.ui.CodeUI;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystemException;
import java.nio.file.FileSystems;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;

/**
 * Specific implementation of WatchService for the nio classes used to
 * monitor files changes, queueing workspace refresh requests as necessary.
 * 
 */
public class GenericResourcesWatcher extends AbstractResourcesWatcher {

    /**
     * Creates a new resource watcher.
     * 
     * @throws IOException
     */
    public GenericResourcesWatcher() throws IOException {

    }

    @Override
    public void registerAll(IResource rsrc) {
        // Does nothing for a missing resource, while the workbench is closing, or for an excluded
        // folder.
        if (!rsrc.exists() || PlatformUI.getWorkbench().isClosing() ||
                isExcludedFolder(rsrc, true))
            return;

        try {
            // The visitor descends into each container for which visit returns true. Files,
            // .settings folders, and folders that are excluded, missing on disk or fail to
            // register all return false, so their subtrees are skipped.
            rsrc.accept(new IResourceProxyVisitor() {

                @Override
                public boolean visit(IResourceProxy proxy) throws CoreException {
                    // The .settings name check ignores case. A non-folder container such as the
                    // project itself returns true without being registered, so its children are
                    // still visited.
                    if (proxy.getType() != IResource.FILE && !".settings".equalsIgnoreCase(proxy.getName())) {

                        // the resource should be available in its local state
                        IResource resource = proxy.requestResource();
                        if (resource instanceof IFolder) {
                            IFolder folder = (IFolder) resource;

                            if (isExcludedFolder(folder, true))
                                return false;

                            // build a path object for WatchService specifically
                            Path path = FileSystems.getDefault().getPath(folder.getLocation().toString());
                            
                            // A folder the workspace knows but that is gone from disk is skipped
                            // together with its subtree.
                            if (!path.toFile().exists())
                                return false;

                            WatchKey key;
                            try {
                                key = register(path);
                            } catch (NoSuchFileException ex) {
                                return false;
                            } catch (IOException ex) {
                                CodeUI.getDefault().log(
                                        new Status(IStatus.ERROR, "com.privavik.eclipse.code.ui", "Error registering watchers for folder '" +
                                                folder.getLocation().toString() + "'", ex));
                                return false;
                            }

                            // processEvents needs both values: the path to resolve child names and
                            // the folder to map them back to workspace resources.
                            keys.put(key, new Watching(folder, path));
                        }
                        return true;
                    }
                    return false;
                }
            }, IContainer.DEPTH_ZERO);
        } catch (CoreException e) {
            CodeUI.getDefault().log(
                    new Status(IStatus.ERROR, "com.privavik.eclipse.code.ui", "Error registering watchers for '" + rsrc.getName() + "'",
                            e));
        }
    }

    /**
     * Blocks on the calling thread until interrupted or until the service is closed. It keeps
     * running when no valid key remains, so folders registered later still deliver events.
     */
    @Override
    public void processEvents() {

        for (;;) {

            // wait for key to be signaled
            WatchKey key;
            try {
                // take blocks until a key is signalled. Interruption or closing the service ends
                // the loop and returns from the method.
                key = watcher.take();
            } catch (InterruptedException ex) {
                return;
            } catch (ClosedWatchServiceException e) {
                return;
            }

            Watching watching = keys.get(key);
            // A key with no Watching entry is skipped without polling its events or resetting it.
            if (watching == null) {
                continue;
            }
            Path dir = watching.path;

            IContainer dirToRefresh = watching.folder;
            if (dir == null) {
                continue;
            }

            for (WatchEvent<?> event : key.pollEvents()) {
                WatchEvent.Kind kind = event.kind();

                // an OVERFLOW event means events were lost
                if (kind == StandardWatchEventKinds.OVERFLOW) {
                    continue;
                }

                // context for directory entry event is the file name
                WatchEvent<Path> ev = cast(event);
                Path name = ev.context();
                // Event contexts are names relative to the watched directory. For example, a
                // directory path ending in src with context a.js resolves to the full path of
                // src/a.js.
                Path child = dir.resolve(name);

                File childFile = child.toFile();
                IResource childRsrc = getResource(dirToRefresh, childFile);

                // Events are dropped when the child cannot be mapped to a resource, when its
                // workspace path has more than MAX_AUTOREFRESH_DEPTH segments, or when it is an
                // excluded folder. Dropped events queue no refresh.
                if ((childRsrc == null) ||
                        (childRsrc.getFullPath().segmentCount() > MAX_AUTOREFRESH_DEPTH) ||
                        ((childRsrc.getType() == IResource.FOLDER) && isExcludedFolder(childRsrc, false)))
                    continue;

                // Any directory named by an event, whether created or modified, is registered so
                // changes inside it are also reported. childRsrc is cast to IFolder here.
                if (childFile.isDirectory()) {
                    try {
                        WatchKey childKey = register(child);
                        keys.put(childKey, new Watching((IFolder) childRsrc, child));
                    } catch (IOException e) {
                        // FileSystemException failures, for example NoSuchFileException when the
                        // directory vanished, are logged only while debugging. Other IO errors are
                        // always logged.
                        if (!(e instanceof FileSystemException) || CodeUI.getDefault().isDebugging()) {
                            CodeUI.getDefault().log(
                                    new Status(IStatus.ERROR, "com.privavik.eclipse.code.ui",
                                            "Error registering watchers for folder '" + childFile.getPath() + "'",
                                            e));
                        }
                    }
                }

                // lastModified is captured at event time and is 0 for a file that no longer
                // exists. RefreshJob compares it with the workspace timestamp.
                WatchProjectServiceImpl.addRefreshRequest(new RefreshRequest(kind, childRsrc, childFile.lastModified()));

            }

            // reset key and remove from set if directory no longer accessible
            boolean valid = key.reset();
            // A key is only signalled again after a reset, so without it any further events in
            // this directory would be lost.
            if (!valid) {
                keys.remove(key);
            }
        }
    }

    @Override
    public WatchKey register(Path dir) throws IOException {
        // Only create, delete and modify are requested; the watch service still delivers overflow
        // events, which processEvents skips.
        WatchEvent.Kind<?>[] evtKinds = { StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
                StandardWatchEventKinds.ENTRY_MODIFY };
        WatchKey key = dir.register(watcher, evtKinds);
        return key;
    }

}
