package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IFileSystemClient;
import com.privavik.eclipse.codetogether.apis.IFileSystemWatcher;
import com.privavik.eclipse.codetogether.apis.IFileSystemWatcherEvents;
import com.privavik.eclipse.codetogether.apis.structs.DidFilesChangedParams;
import com.privavik.eclipse.codetogether.apis.structs.FileChange;
import com.privavik.eclipse.codetogether.apis.structs.FileWatchOptions;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class FileSystemWatcher implements IFileSystemWatcher, IResourceChangeListener {
    /**
     * One registration: the ID handed to the caller, the watched resource and the ignore patterns
     * taken from the options.
     */
    class Watch {
        int id;
        IResource target;
        String[] ignored;
        
        public boolean isWatching( IResource r ) {
            // TODO implement
            return true;
        }
    }
    /**
     * Watch ID to registration; used by unwatchFileChanges to find the target.
     */
    private final Map<Integer,Watch> watchers = Collections.synchronizedMap( new HashMap<>() );
    /**
     * Resource to all watches on it; several registrations for the same resource share one list.
     * Compound updates lock this map.
     */
    private final Map<IResource,List<Watch>> watchedResources = Collections.synchronizedMap( new HashMap<>() ); 
    /**
     * IDs start at 0 and increase by one per watchFileChanges call.
     */
    private int watcherSeq = 0;
    
    IBackendConnection connection;
    private CompletableFuture<IFileSystemWatcherEvents> eventEmitterFuture;
    private CompletableFuture<IFileSystemClient> fsClient;
    
    /**
     * The listener is registered for POST_CHANGE events only, from construction until dispose.
     */
    public FileSystemWatcher() {
        ResourcesPlugin.getWorkspace().addResourceChangeListener( this, IResourceChangeEvent.POST_CHANGE );
    }
    
    @Override
    public int watchFileChanges( String uri, FileWatchOptions options ) throws FileNotFoundException {
        IResource resource = EclipseFileSystem.toResource( uri );
        if ( !resource.exists() ) {
            throw new FileNotFoundException( uri + " could not be found" );
        }
        Watch watch = new Watch();
        watch.id = watcherSeq ++;
        watch.target = resource;
        watch.ignored = options.ignored;
        watchers.put( watch.id, watch );
        synchronized( watchedResources ) {
            List<Watch> watches = watchedResources.get( resource );
            if ( watches == null ) {
                watches = new ArrayList<>( 1 );
                watchedResources.put( resource, watches );
            }
            watches.add( watch );
        }
        return watch.id;
    }

    @Override
    public void unwatchFileChanges( int watcherID ) {
        Watch watch = watchers.remove( watcherID );
        if ( watch != null ) {
            synchronized( watchedResources ) {
                List<Watch> watches = watchedResources.get( watch.target );
                if ( watches != null ) {
                    watches.remove( watch );
                    if ( watches.isEmpty() ) {
                        watchedResources.remove( watch.target );
                    }
                }
            }
        }
    }

    @Override
    public void init( IBackendConnection connection ) {
        this.connection = connection;
    }

    @Override
    public void dispose() {
        ResourcesPlugin.getWorkspace().removeResourceChangeListener( this );
    }

    @Override
    public void resourceChanged( IResourceChangeEvent event ) {
        // Events with no delta, or of another type, carry nothing to report.
        if ( event.getDelta() == null || event.getType() != IResourceChangeEvent.POST_CHANGE ) {
            return;
        }
        try {
            List<FileChange> toNotify = new ArrayList<>();
            // LinkedHashMap keeps move notifications in the order the deltas were visited.
            Map<IPath,IResource> movedFromTo = new LinkedHashMap<>();
            // Returning false stops descent below a delta. Children of moved and removed resources
            // are not visited, so a moved or deleted folder yields one entry rather than one per
            // file.
            event.getDelta().accept( delta -> {
                switch ( delta.getKind() ) {
                case IResourceDelta.ADDED:
                    // The added side of a move is recorded as old path to new resource and
                    // reported as a move rather than an addition.
                    if ( delta.getMovedFromPath() != null ) {
                        movedFromTo.put( delta.getMovedFromPath(), delta.getResource() );
                        return false;
                    }
                    checkIfWatching( delta.getResource(), toNotify, 1 );
                    return true;
                
                case IResourceDelta.REMOVED:
                    // The removed side of a move is skipped because the move is reported from the
                    // added side; a plain removal is reported with mode 2.
                    if ( delta.getMovedToPath() == null ) { // ignore move and send rename event
                        checkIfWatching( delta.getResource(), toNotify, 2 );
                    }
                    return false;
                    
                case IResourceDelta.CHANGED:
                    IResource resource = delta.getResource();
                    // Only files report changes (mode 0); changed folders just let the visit
                    // continue into their children.
                    if ( resource instanceof IFile ) {
                        checkIfWatching( delta.getResource(), toNotify, 0 );
                    }
                }
                return true;
            }, false );
            
            // The client service is requested from the connection once and the future reused;
            // moves are sent when it completes. A move whose paths cannot be mapped to URIs is
            // skipped without stopping the others.
            if ( !movedFromTo.isEmpty() ) {
                if ( fsClient == null ) {
                    fsClient = connection.getService( IFileSystemClient.class );
                }
                fsClient.thenAccept( emitter -> {
                    for ( Map.Entry<IPath,IResource> move : movedFromTo.entrySet() ) {
                        try {
                            emitter.onDidMove(
                                    EclipseFileSystem.toURI( move.getKey() ),
                                    EclipseFileSystem.toURI( move.getValue().getFullPath() ) );
                        } catch ( Exception e ) {
                            // ignore
                        }
                    }
                } );
            }
            // All changes from one event go out in a single filesChanged call, using a cached
            // future for the events service.
            if ( !toNotify.isEmpty() ) {
                if ( eventEmitterFuture == null ) {
                    eventEmitterFuture = connection.getService( IFileSystemWatcherEvents.class );
                }
                eventEmitterFuture.thenAccept( emitter -> {
                    DidFilesChangedParams changes = new DidFilesChangedParams();
                    changes.changes = toNotify.toArray( new FileChange[ toNotify.size() ] );
                    emitter.filesChanged( changes );
                } );
            }
        } catch ( CoreException c ) {
            CodeTogetherCore.log( c );
        }
    }

    /**
     * Walks from the resource up through its parents until one has a watch; for example, with a
     * watch on /proj, a change to /proj/src/A.java is matched at /proj and reported under A.java's
     * own URI. Resources whose path cannot be mapped to a URI are dropped.
     */
    private void checkIfWatching( IResource resource, List<FileChange> toNotify, int changeMode ) {
        synchronized( watchedResources ) {
            boolean watching = false;
            IResource r = resource;
            while ( r != null && !watching ) {
                List<Watch> watch = watchedResources.get( r );
                if ( watch != null ) {
                    for ( Watch next: watch ) {
                        if ( next.isWatching( r ) ) {
                            watching = true;
                            break;
                        }
                    }
                }
                r = r.getParent();
            }
            if ( watching ) {
                try {
                    FileChange change = new FileChange();
                    change.type = changeMode;
                    change.uri = EclipseFileSystem.toURI( resource.getFullPath() );
                    toNotify.add( change );
                } catch ( IllegalArgumentException iae ) {
                    // ignore
                }
            }
        }
    }

}
