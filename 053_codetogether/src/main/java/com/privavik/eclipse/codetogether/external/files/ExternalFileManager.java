/*
 * Gives editors whose input is not a workspace file a URI under a synthetic other-files project,
 * and reports the resulting folders and files to backend connections as file-system changes.
 * tryToHook picks the first handler that accepts the editor input and builds a unique path. It
 * registers that path in the inner ResourceStore, which links parents to children and emits
 * created events, then caches the editor-to-URI mapping. tryToUnhook reverses this, emitting
 * deleted events and dropping the cached stat. getFileStat serves only registered resources under
 * the other-files project, building directory listings from the store and file stats from the open
 * editor.
 */
package com.privavik.eclipse.codetogether.external.files;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IFileSystemWatcherEvents;
import com.privavik.eclipse.codetogether.apis.structs.DidFilesChangedParams;
import com.privavik.eclipse.codetogether.apis.structs.FileChange;
import com.privavik.eclipse.codetogether.apis.structs.FileStat;
import com.privavik.eclipse.codetogether.services.EclipseEditingService;
import com.privavik.eclipse.codetogether.services.EclipseFileSystem;
import com.privavik.eclipse.codetogether.utils.IgnoreController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class ExternalFileManager {

    private static final String OTHER_FILES_PROJECT_NAME = "Other Files";

    /**
     * True when the JDT core bundle is installed, which decides whether the class-file handler is
     * loaded at all.
     */
    private static final boolean hasClassFilesSupport = Platform.getBundle("org.eclipse.jdt.core") != null;

    /**
     * Editor to the URI it was hooked under; getEditorForUri scans the values, so a URI maps back
     * to the first matching editor found.
     */
    private final Map<IEditorPart, String> uriCache = new HashMap<>();
    /**
     * Per-file stats built lazily and guarded by locking on this map; an entry lives until its
     * editor is unhooked.
     */
    private final Map<IFile, FileStat> fileStatCache = new HashMap<>();
    private final List<IExternalFileHandler> handlers = new ArrayList<>();

    private final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

    private final ResourceStore resourceStore = new ResourceStore();

    private static ExternalFileManager instance;

    private ExternalFileManager() {
        loadHandlers();
    }

    /**
     * Creates the single instance on the first call; construction also loads the handlers.
     */
    public static ExternalFileManager getInstance() {
        if (instance == null) {
            instance = new ExternalFileManager();
        }
        return instance;
    }

    /**
     * Returns the cached URI for an editor hooked before; otherwise hooks it with the first
     * handler that accepts the input and yields a non-null name, or returns null if none does.
     * Hooking sends created events through the given connection.
     */
    public String tryToHook(IEditorPart editor, IBackendConnection connection) {
        String uri = uriCache.get(editor);
        if (uri == null) {
            IEditorInput editorInput = editor.getEditorInput();
            for (IExternalFileHandler handler : handlers) {
                if (handler.canHandle(editorInput)) {
                    String fileName = handler.getFileName(editorInput);
                    if (fileName != null) {
                        // The project name is recomputed on each hook, so an existing workspace
                        // project named Other Files turns this into /Other Files 1.
                        IPath otherFilesProjectPath = new Path(new StringBuilder().append('/').append(getOtherFilesProjectName()).toString());
                        IPath otherFilePath = otherFilesProjectPath.append(fileName);
                        uri = EclipseFileSystem.toURI(otherFilePath);

                        // A second editor for A.java gets /Other Files/1/A.java and a third gets
                        // /Other Files/2/A.java, so each hooked editor owns a distinct URI.
                        int count = 1;
                        while (getEditorForUri(uri) != null) {
                            otherFilePath = otherFilesProjectPath.append(String.valueOf(count)).append(fileName);
                            uri = EclipseFileSystem.toURI(otherFilePath);
                            count++;
                        }
                        resourceStore.register(EclipseFileSystem.toFile(uri), connection);
                        uriCache.put(editor, uri);
                        return uri;
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Only hooked editors have a URI; unregistering sends deleted events, and dropping the cached
     * stat makes a later hook build a fresh one.
     */
    public void tryToUnhook(IEditorPart editor, IBackendConnection connection) {
        String uri = uriCache.remove(editor);
        if (uri != null) {
            IFile file = EclipseFileSystem.toFile(uri);
            resourceStore.unregister(file, connection);
            synchronized (fileStatCache) {
                fileStatCache.remove(file);
            }
        }
    }

    /**
     * Stamps a registered file's cached stat with the current time; with no stat built yet, the
     * next one is stamped at build time anyway.
     */
    public void onFileSave(String uri) {
        IFile file = EclipseFileSystem.toFile(uri);
        if (file != null) {
            if (resourceStore.isRegistered(file)) {
                synchronized (fileStatCache) {
                    FileStat fileStat = fileStatCache.get(file);
                    if (fileStat != null) {
                        fileStat.lastModification = System.currentTimeMillis();
                    }
                }
            }
        }
    }

    public IEditorPart getEditorForUri(String uri) {
        Optional<IEditorPart> editorPart = uriCache.entrySet().stream()
                .filter(entry -> uri.equals(entry.getValue()))
                .map(Map.Entry::getKey)
                .findFirst();
        return editorPart.isPresent() ? editorPart.get() : null;
    }

    /**
     * Resolves a URI to a registered resource and returns its stat with one level of children, or
     * null for an empty path or an unregistered file.
     */
    public FileStat getFileStat(String uri) {
        IPath path = EclipseFileSystem.toPath(uri);
        if (path.segmentCount() == 0) {
            return null;
        }

        // The URI is tried as a container first, and a path of two or more segments falls back to
        // a file. A single-segment path keeps the container even when it is unregistered; the
        // other-files prefix check still applies to it.
        IResource resource = EclipseFileSystem.toContainer(uri);
        if (!resourceStore.isRegistered(resource)) {
            if (path.segmentCount() > 1) {   //may be a file
                resource = EclipseFileSystem.toFile(uri);
                if (!resourceStore.isRegistered(resource)) {
                    return null;
                }
            }
        }
        return getFileStat(resource, 1);
    }

    /**
     * Returns null outside the other-files project and for resources that are neither containers
     * nor files; depth limits how many child levels are listed.
     */
    public FileStat getFileStat(IResource file, int depth) {
        if (!isExternalFile(file.getFullPath())) {
            return null;
        }

        if (file instanceof IContainer) {
            return doCreateExternalDirectoryStat((IContainer) file, depth);
        }
        if (file instanceof IFile) {
            return doCreateExternalFileStat((IFile) file);
        }
        return null;
    }

    public IProject getOtherFilesProject() {
        return resourceStore.otherFilesProject;
    }

    /**
     * The first segment only has to contain the currently computed project name, not equal it.
     */
    private boolean isExternalFile(IPath path) {
        if (path.segmentCount() > 0 && path.segment(0).contains(getOtherFilesProjectName())) {
            return true;
        }
        return false;
    }

    /**
     * Builds the stat once per file and then returns the same object, so its fields reflect the
     * editor at the first request, apart from save stamps.
     */
    private FileStat doCreateExternalFileStat(IFile file) {
        synchronized (fileStatCache) {
            FileStat fileStat = fileStatCache.get(file);
            if (fileStat == null) {
                String uri = EclipseFileSystem.toURI(file.getFullPath());
                fileStat = new FileStat();
                fileStat.uri = uri;
                fileStat.lastModification = System.currentTimeMillis();
                fileStat.isDirectory = false;
                IEditorPart editor = getEditorForUri(uri);

                // Read-only follows the editor's editability. Size is the document text encoded in
                // the platform default charset, so multi-byte characters add more than one byte
                // each. Non-text editors and any failure reading the document give size -1.
                if (editor instanceof ITextEditor) {
                    ITextEditor textEditor = (ITextEditor) editor;
                    fileStat.readonly = !textEditor.isEditable();
                    try {
                        IDocument document = EclipseEditingService.getDocumentFor(textEditor);
                        fileStat.size = (long) document.get().getBytes().length;
                    }
                    catch (Throwable t) {
                        fileStat.size = -1L;
                    }
                }
                else {
                    fileStat.size = -1L;
                }

                fileStatCache.put(file, fileStat);
            }
            return fileStat;
        }
    }

    /**
     * Directories are always read-only and carry the container's modification stamp. Children are
     * listed only while depth is above zero, so depth 1 lists direct children without nesting.
     */
    private FileStat doCreateExternalDirectoryStat(IContainer container, int depth) {
        FileStat stat = new FileStat();
        stat.uri = EclipseFileSystem.toURI(container.getFullPath());
        stat.lastModification = container.getModificationStamp();
        stat.isDirectory = true;
        stat.readonly = true;
        if (depth > 0) {
            stat.children = doGetChildren(container, depth);
        }
        return stat;
    }

    private FileStat[] doGetChildren(IContainer container, int depth) {
        List<FileStat> children = new ArrayList<>();
        // The workspace root lists open, visible, non-derived projects that are not ignored. Any
        // other container lists the members the store recorded, or none when it has no entry.
        if (container == root) {
            for (IProject next : root.getProjects()) {
                if (next.isOpen() && !next.isHidden() && !next.isDerived() && !IgnoreController.getInstance().isIgnored(next)) {
                    children.add(getFileStat(next, depth - 1));
                }
            }
        }
        else {
            Set<IResource> containerChildren = resourceStore.members(container);
            if (containerChildren != null) {
                for (IResource r : containerChildren) {
                    children.add(getFileStat(r, depth - 1));
                }
            }
        }
        return children.toArray(new FileStat[children.size()]);
    }

    /**
     * The class-file handler, when present, is tried before the default handler.
     */
    private void loadHandlers() {
        if (hasClassFilesSupport) {
            handlers.add(new ExternalClassFileHandler());
        }
        handlers.add(new DefaultExternalFileHandler());
    }

    /**
     * Returns Other Files, or the first of Other Files 1, Other Files 2 and so on that no
     * workspace project already uses.
     */
    private String getOtherFilesProjectName() {
        String projectNameProposal = OTHER_FILES_PROJECT_NAME;
        int count = 1;
        while (root.getProject(projectNameProposal).exists()) {
            projectNameProposal = new StringBuilder(OTHER_FILES_PROJECT_NAME).append(" ").append(String.valueOf(count)).toString();
            count++;
        }
        return projectNameProposal;
    }

    /**
     * Records every registered file and each ancestor up to the project. Files map to an empty set
     * and containers to their registered children. Created and deleted events are sent as entries
     * appear and disappear.
     */
    private final class ResourceStore {

        private final Map<IResource, Set<IResource>> resourceCache = new HashMap<>();
        /**
         * Set when registration climbs to a project, cleared when unregistering removes it.
         */
        IProject otherFilesProject;

        void register(IResource resource, IBackendConnection connection) {
            List<FileChange> fileChanges = new LinkedList<>();
            doRegister(resource, fileChanges);
            // Changes are collected from the file upward and reversed when sent, so creations go
            // out project first, then folders, then the file.
            fireFileChangeEvents(fileChanges, connection);
        }

        void unregister(IResource resource, IBackendConnection connection) {
            List<FileChange> fileChanges = new LinkedList<>();
            doUnregister(resource, fileChanges);
            // doUnregister collects changes from the file upward; this reversal and the one in
            // fireFileChangeEvents cancel out, so deletions go out file first, then emptied
            // folders, then the project.
            Collections.reverse(fileChanges);
            fireFileChangeEvents(fileChanges, connection);
        }

        Set<IResource> members(IResource resource) {
            return resourceCache.get(resource);
        }

        /**
         * Files count as registered, since they map to an empty set rather than null.
         */
        boolean isRegistered(IResource resource) {
            if (resourceCache.get(resource) != null) {
                return true;
            }
            return false;
        }

        /**
         * Walks up to the project, adding an entry and event for a new file and for each parent
         * seen first time; reaching the project only records it. Re-registering a known file sends
         * nothing.
         */
        private void doRegister(IResource resource, List<FileChange> fileChanges) {
            if (resource instanceof IProject) {
                otherFilesProject = (IProject) resource;
                return;
            }
            if (resource instanceof IFile && resourceCache.get(resource) == null) {
                resourceCache.put(resource, new HashSet<>());
                fileChanges.add(createFileChange(resource, 1)); // created
            }

            IResource parent = resource.getParent();
            if (parent != null) {
                Set<IResource> children = resourceCache.get(parent);
                if (children == null) {
                    children = new HashSet<>();
                    resourceCache.put(parent, children);
                    fileChanges.add(createFileChange(parent, 1)); // created
                }
                children.add(resource);
                doRegister(parent, fileChanges);
            }
        }

        /**
         * Always adds a deleted event, but climbs to the parent only when its child set becomes
         * empty, so a folder survives while another hooked file remains in it.
         */
        private void doUnregister(IResource resource, List<FileChange> fileChanges) {
            resourceCache.remove(resource);
            fileChanges.add(createFileChange(resource, 2)); // deleted

            if (resource instanceof IProject) {
                otherFilesProject = null;
                return;
            }

            IResource parent = resource.getParent();
            Set<IResource> elements = resourceCache.get(parent);
            if (elements != null) {
                elements.remove(resource);
                if (elements.isEmpty()) {
                    resourceCache.remove(parent);
                    doUnregister(parent, fileChanges);
                }
            }
        }

        private FileChange createFileChange(IResource resource, int kind) {
            FileChange fileChange = new FileChange();
            fileChange.type = kind;
            fileChange.uri = EclipseFileSystem.toURI(resource.getFullPath());
            return fileChange;
        }

        /**
         * Nothing is sent for an empty list. The array is built now, and the event is emitted once
         * the connection supplies the watcher service.
         */
        private void fireFileChangeEvents(List<FileChange> fileChanges, IBackendConnection connection) {
            if (fileChanges.isEmpty()) {
                return;
            }

            Collections.reverse(fileChanges);
            final FileChange[] changes = fileChanges.toArray(new FileChange[fileChanges.size()]);
            CompletableFuture<IFileSystemWatcherEvents> eventEmitterFuture = connection.getService(IFileSystemWatcherEvents.class);
            eventEmitterFuture.thenAccept(emitter -> {
                DidFilesChangedParams didFilesChangedParams = new DidFilesChangedParams();
                didFilesChangedParams.changes = changes;
                emitter.filesChanged(didFilesChangedParams);
            });
        }
    }
}
