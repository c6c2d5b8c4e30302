/*
 * Mirrors a remote session's file tree as Eclipse file stores and keeps the workspace and the
 * remote side in step. init stores the connection, starts a remote watch on the session root and
 * looks up the editing service. loadFromInitialTree then expands the compact tree into FileStat
 * nodes and caches one ClFileStore per node, keyed by its ctfile URI, and getFileStore serves
 * later lookups from that shared cache. The handleLocal methods forward deletes, folder creation,
 * moves and copies to the remote filesystem and patch the cached parent children arrays. The
 * remote callbacks apply events to the workspace with applyingRemoteFSEvent set, so local handlers
 * do not send them back, while sentModification timestamps let remote events caused by this IDE's
 * own requests be ignored.
 */
package com.privavik.eclipse.codetogether.idetoide.filesystem;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.FileChange;
import com.privavik.eclipse.codetogether.apis.structs.FileStat;
import com.privavik.eclipse.codetogether.apis.structs.FileStatCompact;
import com.privavik.eclipse.codetogether.apis.structs.FileStatTree;
import com.privavik.eclipse.codetogether.apis.structs.FileWatchOptions;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClEditingEvents;
import com.privavik.eclipse.codetogether.idetoide.apis.IClFileSystem;
import com.privavik.eclipse.codetogether.idetoide.apis.IClFileSystemClient;
import com.privavik.eclipse.codetogether.idetoide.apis.IClFileSystemWatcher;

import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class ClFileSystemClient implements IClFileSystemClient {
    /**
     * Set by connect; each ClFileStore is built with the current value, so connect must run before
     * the tree is loaded or stores are created.
     */
    private IClFileSystem filesystem;
    protected IClBackendConnection connection;
    
    /**
     * Keyed by ctfile URIs; the synchronized map makes single get and put calls atomic, and
     * getFileStore also locks this client around its check-then-put.
     */
    private Map<URI, IFileStore> storeCache = Collections.synchronizedMap(new HashMap<URI, IFileStore>());
    
    /**
     * Built in init from the session ID; getFileStore matches this as a suffix of a URI path and
     * settingsPath as a substring, so everything under the settings folder matches too.
     */
    private String dotProjectPath;
    private String settingsPath;
    /**
     * True while a remote event is being applied to the workspace; handleLocalDelete and
     * handleLocalMove check it and skip the remote request, so the event is not sent back.
     */
    private boolean applyingRemoteFSEvent = false; 
    /**
     * Non-null only while a local move or copy waits on the remote; onDidMove completes it and
     * returns instead of moving the workspace resource again.
     */
    private CompletableFuture<Void> invokingRemoteMove;

    /**
     * Remote URI to the millisecond time a local change was sent; handleRemoteChange removes the
     * entry when the matching event arrives.
     */
    Map<String, Long> sentModification = new HashMap<String, Long>();
    private boolean readOnly;
    /**
     * Ensures the read-only message is logged once, while the exception is still thrown on every
     * blocked operation.
     */
    private boolean loggedReadOnly;
    
    /**
     * Null until the asynchronous service lookup completes; DELETED handling checks it before
     * closing editors.
     */
    private IClEditingEvents editingService;
    
    @Override
    public void init( IClBackendConnection connection ) {
        this.connection = connection;
        
        // For session ID "S" these become "S/.project" and "S/.settings", which getFileStore
        // compares against URI paths.
        dotProjectPath = connection.getSessionID() + "/.project";
        settingsPath = connection.getSessionID() + "/.settings";

        readOnly = !connection.getPermissions().canWrite();
        
        // The watch on the session root is registered from the RPC worker pool once the watcher
        // service resolves, so init returns without waiting for it.
        RpcWorkerPool.getInstance().add(() -> {
            connection.getService( IClFileSystemWatcher.class ).thenAccept( watcher -> {
                watcher.watchFileChanges("file:///" + connection.getSessionID(), new FileWatchOptions());
            });
        });
        
        connection.getService( IClEditingEvents.class ).thenAccept( service -> {
            editingService = service;
        });
    }

    @Override
    public void loadFromInitialTree( FileStatTree tree ) {
        // parents is a shared path stack: the recursive helpers push a name, build the URI from
        // the whole stack and pop it again before returning.
        List<String> parents = new ArrayList<>();
        List<FileStat> children = new ArrayList<>();
        
        for (FileStatCompact next : tree.roots) {
            if (next != null)
                children.add(reconsistuteDirectoryStat( next, parents ));
        }
        
        FileStat rootStat = new FileStat();
        rootStat.uri = toRemoteURI(parents);
        rootStat.isDirectory = true;
        rootStat.lastModification = System.currentTimeMillis();
        rootStat.children = children.toArray( new FileStat[children.size()] );
        
        try {
            URI uri = new URI(rootStat.uri.replace("file:///", "ctfile:/"));
            storeCache.put(uri, new ClFileStore(this, filesystem, uri, rootStat));
        } catch (Exception e) {
            CodeTogetherCore.log(e);
        }
    }
    
    /**
     * Replaces the cached root entry with a CompositeStore so the root's listings also include the
     * .settings store, which getFileStore serves from memory; when the tree was never loaded, a
     * lazy ClFileStore is used as the fallback root.
     */
    @Override
    public void hookupSpecialFiles(URI rootURI) {
        IFileStore rootStore = this.storeCache.get(rootURI);
        try {
            if (rootStore == null) {
                CodeTogetherCore.log("CodeTogether Love Client could not retrieve the full file tree; using fallback mechanism");
                rootStore = this.getFileStore(rootURI); 
            }
            
            if (rootStore != null) {
                IFileStore settingsStore = getFileStore(new URI(rootURI.toString() + "/.settings"));
                storeCache.put(rootURI, new CompositeStore(rootStore, settingsStore));
            }
        } catch (Exception e) {
            CodeTogetherCore.log(e);
        }
    }
    
    private FileStat reconsistuteDirectoryStat(FileStatCompact next, List<String> parents) {
        parents.add(next.name);
        FileStat dirStat = new FileStat();
        dirStat.uri = toRemoteURI(parents);
        dirStat.isDirectory = true;
        dirStat.lastModification = next.lastModified;
        List<FileStat> children = new ArrayList<>();
        if (next.childDirectories != null) {
            for (FileStatCompact dirChild : next.childDirectories) {
                if (dirChild != null)
                    children.add(reconsistuteDirectoryStat( dirChild, parents ));
            }             
        }
        if (next.childFiles != null) {
            for (FileStatCompact fileChild : next.childFiles) {
                if (fileChild != null)
                    children.add(reconsistuteFileStat( fileChild, parents ));
            }
        }
        dirStat.children = children.toArray( new FileStat[children.size()] );
        
        try {
            URI uri = new URI(dirStat.uri.replace("file:///", "ctfile:/"));
            storeCache.put(uri, new ClFileStore(this, filesystem, uri, dirStat));
        } catch (Exception e) {
            CodeTogetherCore.log(e);
        }
        
        // Popping restores the caller's stack; without it sibling paths would be nested under this
        // directory.
        parents.remove(parents.size() - 1);
        return dirStat;
    }
    
    /**
     * Same stack handling as the directory case, but it records size and has no children.
     */
    private FileStat reconsistuteFileStat(FileStatCompact next, List<String> parents) {
        parents.add(next.name);
        FileStat fileStat = new FileStat();
        fileStat.uri = toRemoteURI(parents);
        fileStat.isDirectory = false;
        fileStat.lastModification = next.lastModified;
        fileStat.size = next.size;
        
        try {
            URI uri = new URI(fileStat.uri.replace("file:///", "ctfile:/"));
            storeCache.put(uri, new ClFileStore(this, filesystem, uri, fileStat));
        } catch (Exception e) {
            CodeTogetherCore.log(e);
        }

        parents.remove(parents.size() - 1);
        return fileStat;
    }

    
    /**
     * The multi-argument URI constructor quotes characters not allowed in a path, so a folder
     * named "My Dir" appears as "My%20Dir".
     */
    private String toRemoteURI(List<String> parents) {
        String rawPath = "///" + connection.getSessionID() + (parents.isEmpty() ? "" : ("/" + String.join("/", parents)));
        try {
            return new URI( "file", null, rawPath, null).toString();
        } catch (URISyntaxException e) {
            return "file" + rawPath;
        }
    }

    @Override
    public String getSession() {
        return connection.getSessionID();
    }

    @Override
    public void connect(IClFileSystem fs) {
        this.filesystem = fs;
    }

    @Override
    public synchronized IFileStore getFileStore( URI uri ) {
        IFileStore match = storeCache.get(uri);
        if (match != null)
            return match;
        
        String pathTxt = uri.getPath();
        if (pathTxt.endsWith(dotProjectPath) || pathTxt.contains(settingsPath)) {
            match = new InMemoryFileStore(this, uri);
        } else {
            match = new ClFileStore(this, filesystem, uri, null);
        }
        storeCache.put(uri, match);
        return match;
    }
    
    /**
     * When we get a remote notification on a new filestore that we haven't seen before,
     * it's possible it was put inside a directory we haven't seen before, so we walk up the tree 
     * looking for one we have seen before, then refresh that directory.
     */
    @Override
    public void refreshTreeFor( String remoteUri, IFile file ) {
        // Only ClFileStores whose remote info exists take part; anything else returns with no
        // change.
        IFileStore genericStore = getFileStore(file.getLocationURI());
        if (!(genericStore instanceof ClFileStore))
            return;
        
        ClFileStore store = (ClFileStore)genericStore;
        IFileInfo info = store.fetchInfo();
        if (!info.exists())
            return;

        IContainer parentFolder = file.getParent();
        FileStat prev = store.fileStat;
        // Each unknown parent gets a synthesized directory stat whose only child is prev, chaining
        // upward until a parent with a stat is found or the project is reached.
        while (parentFolder != null && prev != null) {
            genericStore = getFileStore(parentFolder.getLocationURI());
            store = toClFileStore(genericStore);
            if (store == null)
                break;
            
            if (store.fileStat != null) {
                // Filling in a known parent's children first lets the membership check below see
                // its existing listing, so the child is not appended twice.
                if (store.fileStat.children == null)
                    store.populateFileInfo( true );
                boolean isChildAdded = false;
                if (store.fileStat.children != null) {
                for (FileStat child : store.fileStat.children) {
                    if (child.uri.equals(prev.uri))
                        isChildAdded = true;
                    }
                }
                if (!isChildAdded) {
                    manipulateChildrenAdd( store, prev );
                }
                try {
                    // DEPTH_INFINITE is used so every folder in a newly linked chain shows up;
                    // refresh failures are ignored.
                    parentFolder.refreshLocal( IResource.DEPTH_INFINITE, new NullProgressMonitor());  
                } catch (CoreException e) {
                }
                
                break;      // we found one we know about now, quit looking
            } else {
                
                // create the parent directory object and link it
                store.fileStat = new FileStat();
                store.fileStat.children = new FileStat[]{ prev };
                store.fileStat.isDirectory = true;
                store.fileStat.lastModification = System.currentTimeMillis();
                store.fileStat.uri = store.remoteUri;
                
                prev = store.fileStat;
                parentFolder = parentFolder.getParent();
                // At the project level no stat is synthesized; the file itself is refreshed
                // instead.
                if (parentFolder instanceof IProject ) {
                    try {                   // reached the project, refresh the file in the IDE
                        file.refreshLocal( IResource.DEPTH_INFINITE, new NullProgressMonitor());
                    } catch (CoreException e) {
                    }
                    break;
                }
            }
        }
        
        if (!file.exists())
            CodeTogetherCore.debug("Unable to inject file store for file" );
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean shouldOverwrite(FileStat original, FileStat current) {
        return false;
    }

    @Override
    public void onDidMove(String source, String target) {
        
        // Read once into a local so the null check and complete act on the same future even if
        // handleLocalMove clears the field meanwhile.
        CompletableFuture<Void> invokingRemoteMoveLocal = invokingRemoteMove;
        if (invokingRemoteMoveLocal != null) {
            invokingRemoteMoveLocal.complete(null);
            return;      // this move was initiated from the IDE
        }
        
        try {
            URI uri = new URI( source.replace("file:///", "ctfile:/"));
            IFileStore match = storeCache.get(uri);
            if (match != null && match instanceof ClFileStore) {
                ClFileStore store = (ClFileStore)match;
                // The workspace run batches the move into one resource change; the flag makes
                // handleLocalMove skip the remote request if it is reached by this move.
                ResourcesPlugin.getWorkspace().run((monitor) -> {
                applyingRemoteFSEvent = true;
                try {
                    // The cached stat decides folder or file; a store with no stat is moved as a
                    // file.
                    if (store.fileStat != null && store.fileStat.isDirectory) {
                        IFolder sourceFolder = connection.toFolder( source );
                        if (sourceFolder.exists()) {
                            IPath destinationPath = connection.toPath( target );
                            sourceFolder.move(destinationPath, true, monitor);
                        }
                    } else {
                        IFile sourceFile = connection.toFile( source );
                        if (sourceFile.exists()) {
                            IPath destinationPath = connection.toPath( target );
                            sourceFile.move(destinationPath, true, monitor);
                        }
                    }
                } finally {
                    applyingRemoteFSEvent = false;
                }
                }, new NullProgressMonitor() );
            }
        } catch (Exception e) {
            CodeTogetherCore.log(e);
        }
    }

    @Override
    public void onWillMove(String source, String target) {
        // rename in progress
    }

    @Override
    public void onDidFilesChanged(FileChange[] changes) {
        // The flag covers the whole batch, and the finally block clears it even when a change
        // fails.
        applyingRemoteFSEvent = true;
        try {
            // A set means each parent is refreshed once after all changes, not once per change.
            Set<IResource> toRefresh = new HashSet<>();
            IWorkspaceRoot wsr = ResourcesPlugin.getWorkspace().getRoot();
            for (FileChange next : changes) {
                URI uri = new URI( next.uri.replace("file:///", "ctfile:/"));
                
                switch (next.type) {
                case FileChange.ADDED:
                    // The new store's info is fetched, appended to its parent's children and the
                    // parent queued for refresh.
                    if (handleRemoteChange(next.uri)) {
                        ClFileStore store = (ClFileStore) getFileStore(uri);
                        store.fetchInfo();
                        if (store.fileStat != null) {
                            IFileStore parentStore = store.getParent();
                            ClFileStore parent = null;
                            if (parentStore instanceof CompositeStore) {
                                // The root may be wrapped in a CompositeStore; the children array
                                // lives on the wrapped ClFileStore.
                                parent = (ClFileStore) ((CompositeStore) parentStore).getDelegate();
                            } else {
                                parent = (ClFileStore) parentStore;
                            }
                            manipulateChildrenAdd( parent, store.fileStat );
                            IPath parentFolderOSPath = connection.toPath(parent.remoteUri);
                            // A path with one segment is the session root, e.g. "S" maps to the
                            // connection project and "S/src" to a workspace folder.
                            if (parentFolderOSPath.segmentCount() == 1)
                                toRefresh.add(connection.getConnectionProject());
                            else
                                toRefresh.add(wsr.getFolder( parentFolderOSPath ));
                        }
                    }
                    break;

                case FileChange.DELETED:
                    if (handleRemoteChange(next.uri)) {
                        ClFileStore store = (ClFileStore) getFileStore(uri);
                        IFileStore parentStore = store.getParent();
                        ClFileStore parent = null;
                        if (parentStore instanceof CompositeStore) {
                            parent = (ClFileStore) ((CompositeStore) parentStore).getDelegate();
                        } else {
                            parent = (ClFileStore) parentStore;
                        }
                        FileStat removedStat = manipulateChildrenRemove( parent, next.uri );
                        // The parent is refreshed only when the deleted entry was actually listed
                        // in its children.
                        if (removedStat != null) {
                            IPath parentFolderOSPath = connection.toPath(parent.remoteUri);
                            if (parentFolderOSPath.segmentCount() == 1)
                                toRefresh.add(connection.getConnectionProject());
                            else
                                toRefresh.add(wsr.getFolder( parentFolderOSPath ));
                        }
                        try {
                            if (this.editingService != null)
                            this.editingService.runInEditor(next.uri, false, false, (handle, file) -> {
                                    handle.editor.getSite().getPage().closeEditor(handle.editor, false);
                                    return null;
                                }, null, true);
                        } catch( FileNotFoundException ex ) {
                            ; // no problem
                        }
                    }
                    break;

                default:
                    break;
                }
            }
            for (IResource next : toRefresh) {
                // DEPTH_ONE suffices because only direct children of each queued parent changed.
                next.refreshLocal( IResource.DEPTH_ONE, new NullProgressMonitor());
            }
        } catch (Exception e) {
            CodeTogetherCore.log(e);
        } finally {
            applyingRemoteFSEvent = false;
        }
    }
    
    private boolean handleRemoteChange(String cameFrom) {
        // The entry is removed on every lookup, so one stamp suppresses at most one event.
        // Example: sent at 1000 ms, an event at 5000 ms is ignored (5000 < 11000), while one at
        // 12000 ms is applied.
        Long val = sentModification.remove(cameFrom);
        if (val != null) {
            long sentAt  = val.longValue();
            if (System.currentTimeMillis() < (sentAt + 10000)) {
                return false;       // this change originated from the IDE, so ignore it here
            }
        }
        return true;
    }

    @Override
    public void openFile(String uri, String authorId) {
    }
    
    /**
     * When the parent's stat was never loaded there is no listing to patch, and the method returns
     * before any remote delete is sent.
     */
    public void handleLocalDelete(ClFileStore store) {
        ClFileStore parent = toClFileStore(store.getParent());
        if (parent.fileStat == null)
            return;         // hasn't been accessed
        
        store.fileStat = null;          // we don't know anymore
        manipulateChildrenRemove(parent, store.remoteUri);
        
        if (!applyingRemoteFSEvent) {
            sentModification.put(store.remoteUri, System.currentTimeMillis());
            filesystem.delete(store.remoteUri);
        }
    }
    
    public void handleLocalMkDir(ClFileStore store) {
        try {
            // Stamped before the request so the ADDED event this creates is ignored by
            // handleRemoteChange.
            sentModification.put(store.remoteUri, System.currentTimeMillis());
            // Blocks up to 30 seconds; on timeout or failure the exception is logged and the store
            // and parent stay unchanged.
            FileStat stat = filesystem.createFolder(store.remoteUri).get(30, TimeUnit.SECONDS);
            if (stat != null) {
                store.fileStat = stat;
                ClFileStore parent = toClFileStore(store.getParent());
                manipulateChildrenAdd(parent, stat);
                store.clearCache();
            }
        } catch (Exception e) {
            CodeTogetherCore.log(e);
        }
    }

    public void handleLocalMove( ClFileStore source, ClFileStore destination ) {
        if (!applyingRemoteFSEvent) {
            // The caller waits up to 5 seconds for whichever finishes first: the remote move, or
            // the onDidMove echo that completes this future.
            invokingRemoteMove = new CompletableFuture<Void>();
            try {
                CompletableFuture<FileStat> moveFuture = filesystem.move(source.remoteUri, destination.remoteUri);
                CompletableFuture.anyOf(invokingRemoteMove, moveFuture).get(5, TimeUnit.SECONDS);
            } catch (Exception e) {
                CodeTogetherCore.log("Unable to move " + source.getName(), e);
            }
            // Cleared so later onDidMove calls are applied to the workspace again.
            invokingRemoteMove = null;
        }
        
        String oldURI = source.remoteUri;
        String newURI = destination.remoteUri;
        // A directory carries its whole cached subtree to the destination; a file with no cached
        // stat is fetched from the destination instead.
        if (source.fileStat != null && source.fileStat.isDirectory) {
            destination.fileStat = source.fileStat;
            manipulateChildrenRemove(toClFileStore(source.getParent()), oldURI);
            manipulateChildrenAdd(toClFileStore(destination.getParent()), destination.fileStat);
            source.fileStat = null;
        } else {
            destination.fileStat = source.fileStat;
            if (destination.fileStat == null)
                destination.fetchInfo();
            if (destination.fileStat != null) {
                manipulateChildrenRemove(toClFileStore(source.getParent()), oldURI);
                manipulateChildrenAdd(toClFileStore(destination.getParent()), destination.fileStat);
                source.fileStat = null;
            }
        }
        if (destination.fileStat != null)
            updateURIs(oldURI, newURI, destination.fileStat);
    }
    
    public void handleLocalCopy( ClFileStore source, ClFileStore destination ) {
        sentModification.put(destination.remoteUri, System.currentTimeMillis());
        // Set so an onDidMove arriving during the copy is swallowed rather than applied to the
        // workspace.
        invokingRemoteMove = new CompletableFuture<Void>();
        try {
            destination.clearCache();
            CompletableFuture<FileStat> copyFuture = filesystem.copy(source.remoteUri, destination.remoteUri);
            // Waits up to 5 seconds; on failure the exception is logged and fileStat is not
            // assigned.
            destination.fileStat = copyFuture.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            CodeTogetherCore.log("Unable to copy " + source.getName(), e);
        }
        invokingRemoteMove = null;
    }
    
    /**
     * Unwraps a CompositeStore and returns null for any other non-ClFileStore, such as an
     * in-memory store.
     */
    private ClFileStore toClFileStore(IFileStore store) {
        if (store instanceof CompositeStore)
            store = ((CompositeStore) store).getDelegate();
        return store instanceof ClFileStore ? (ClFileStore) store : null;
    }
    
    private void updateURIs(String oldURI, String newURI, FileStat... destinationStats) {
        // An explicit stack rewrites the whole subtree without recursion.
        List<FileStat> pendingUpdates = new ArrayList<>();
        pendingUpdates.addAll(Arrays.asList(destinationStats));
        while (!pendingUpdates.isEmpty()) {
            FileStat next = pendingUpdates.remove(pendingUpdates.size() - 1);
            next.uri = next.uri.replace(oldURI, newURI);
            if (next.children != null)
                pendingUpdates.addAll(Arrays.asList(next.children));
        }
    }

    /**
     * Copy-on-write: a new array replaces the old one, so code holding the previous array keeps a
     * stable snapshot. A parent with no stat is left alone, and nothing checks for duplicates
     * here.
     */
    void manipulateChildrenAdd(ClFileStore parent, FileStat child) {
        if (parent.fileStat == null)
            return;
        List<FileStat> children = new ArrayList<>();
        if (parent.fileStat.children != null)
            children.addAll(Arrays.asList(parent.fileStat.children));
        children.add(child);
        parent.fileStat.children = children.toArray( new FileStat[children.size()] );
    }

    FileStat manipulateChildrenRemove(ClFileStore parent, String remoteURI) {
        if (parent.fileStat == null)
            return null;
        FileStat removedFile = null;
        List<FileStat> children = new ArrayList<>();
        if (parent.fileStat.children != null)
            children.addAll(Arrays.asList(parent.fileStat.children));
        // Only the first entry with an equal URI is removed, and the loop breaks right away
        // because continuing after the removal would throw a ConcurrentModificationException.
        for (FileStat next : children) {
            if (next.uri.equals( remoteURI ) ) {
                children.remove(next);
                removedFile = next;
                break;
            }
        }
        parent.fileStat.children = children.toArray(new FileStat[children.size()]);
        
        return removedFile;
    }

    /**
     * The session-wide read-only check runs before the per-store check, and the two failures carry
     * different status codes.
     */
    public void throwCoreErrorIfReadOnly(ClFileStore store) throws CoreException {
        if (readOnly) {
            if (!loggedReadOnly) {
                loggedReadOnly = true;
                CodeTogetherCore.log("CodeTogether blocked changes to the filesystem from the remote participant as the session is read-only.");
            }
            
            throw new CoreException(new Status(Status.ERROR, "com.privavik.eclipse.codetogether.ui", 277, "CodeTogether Session is read-only; you are unable to perform file operations", null));
        }
        
        if (!store.canWrite()) {
            throw new CoreException(new Status(Status.ERROR, "com.privavik.eclipse.codetogether.ui", 279, "This file shared by CodeTogether file is read-only and may not be modified", null) );
        }
    }
}
