/*
 * Tracks, per file URI, the edit lock that the host obtains from the remote edit manager.
 * ensureHostHasControl requests a lock while none is held, at most once per 2.5 s, and restarts a
 * 3 s release timer on every call. When the timer fires without further calls, the lock is
 * released and the entry dropped. The server identifies files by the uppercase MD5 hex of the URI,
 * and static caches map both directions so controlRevoked can find the URI. All lock state is
 * guarded by the service's monitor. The edit manager arrives asynchronously after init, and no
 * lock is requested before it arrives.
 */
package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IFileEditManager;
import com.privavik.eclipse.codetogether.apis.IFileEditService;
import com.privavik.eclipse.codetogether.apis.structs.FileEditLock;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.xtext.xbase.lib.Exceptions;

public class FileEditService implements IFileEditService {
    
    private IFileEditManager editManager;
    
    /**
     * Per-URI state: the lock granted to the host, when it was last requested, and its own release
     * timer.
     */
    private class FileLock {
        String uri;
        FileEditLock hostLock = null;
        /**
         * -1 means no pending request, so the throttle check in ensureHostHasControl passes at
         * once.
         */
        long lastLockRequest = -1;
        Job releaseJob = new ReleaseJob();
        /**
         * Cancel followed by schedule restarts the 3000 ms countdown, so the lock lives while
         * calls keep coming.
         */
        public void updateReleaseTimeout() {
            releaseJob.cancel();
            releaseJob.schedule( 3000 );
        }
        private class ReleaseJob extends Job {
            private ReleaseJob() {
                super( "File Edit Lock" );
                setSystem( true );
            }
            /**
             * Releases and removes under the service's monitor so this cannot interleave with a
             * lock grant; a later lockFor creates a fresh FileLock.
             */
            protected IStatus run( IProgressMonitor monitor ) {
                synchronized( FileEditService.this ) {
                    if ( hostLock != null ) {
                        FileEditService.this.editManager.releaseControl( uriToMD5( uri ), hostLock.id );
                    }
                    FileEditService.this.locks.remove( uri );
                }
                return Status.OK_STATUS;
            }
        }
    }
    private Map<String,FileLock> locks = new HashMap<>();

    @Override
    public void init( IBackendConnection connection ) {
        connection.getService( IFileEditManager.class ).thenAccept( service -> this.editManager = service );
    }

    @Override
    public void dispose() {
    }

    /**
     * Hashes never produced by uriToMD5 are ignored. The lock is cleared only when the revoked ID
     * matches the held one, so a late revocation of an older lock leaves a newer lock in place.
     * Resetting lastLockRequest lets the next ensure call ask again at once.
     */
    @Override
    public synchronized void controlRevoked( String uriMD5, String lockID ) {
        String uri = md5sToURIs.get( uriMD5 );
        if ( uri == null ) {
            return;
        }
        FileLock lock = lockFor(uri);
        if ( lock.hostLock != null && lock.hostLock.id.equals( lockID ) ) {
            lock.hostLock = null;
            lock.lastLockRequest = -1;
        }
    }

    @Override
    public synchronized void ensureHostHasControl( String uri ) {
        FileLock lock = lockFor( uri );
        if ( lock.hostLock == null && editManager != null ) {
            // Throttle: after a request at t=1000 ms, no new request goes out until the clock
            // passes 3500 ms, even if no lock has arrived yet.
            if ( System.currentTimeMillis() > lock.lastLockRequest + 2500 ) {
                lock.lastLockRequest = System.currentTimeMillis();
                editManager.forceControlForHost( uriToMD5( uri ) ).thenAccept( newLock -> {
                    synchronized( this ) {
                        // If the entry was released or replaced while the request was pending, the
                        // lock granted later is handed back instead of being stored on a FileLock
                        // that is no longer tracked.
                        if ( locks.get( uri ) == lock ) {
                            lock.hostLock = newLock;
                        } else if ( newLock != null ) {
                            editManager.releaseControl( uriToMD5( uri ), newLock.id );
                        }
                    }
                } );
            }
        }
        lock.updateReleaseTimeout();
    }

    @Override
    public synchronized boolean isHostInControl( String uri ) {
        FileLock lock = lockFor( uri );
        // Both a lock object and its ID are needed; this also creates an entry via lockFor if none
        // exists.
        return lock.hostLock != null && lock.hostLock.id != null;
    }
    
    private FileLock lockFor( String uri ) {
        FileLock lock = locks.get( uri );
        if ( lock == null ) {
            lock = new FileLock();
            lock.uri = uri;
            locks.put( uri, lock );
        }
        return lock;
    }

    private static Map<String,String> uriToMD5s = Collections.synchronizedMap( new HashMap<>() );
    /**
     * Hashes the UTF-8 bytes with Guava MD5 and upper-cases the hex, caching the result in both
     * maps. Exceptions are rethrown unchecked via sneakyThrow, so the null return is never
     * reached.
     */
    public static String uriToMD5( String uri ) {
        String md5 = uriToMD5s.get( uri );
        if ( md5 != null ) {
            return md5;
        }
        try {
            Hasher hasher = Hashing.md5().newHasher();
            HashCode hash = hasher.putString( uri, StandardCharsets.UTF_8 ).hash();
            md5 = hash.toString().toUpperCase();
            uriToMD5s.put( uri, md5 );
            md5sToURIs.put( md5, uri );
            return md5;
        } catch ( Exception e ) {
            Exceptions.sneakyThrow( e );
            return null;
        }
    }
    
    private static Map<String,String> md5sToURIs = Collections.synchronizedMap( new HashMap<>() );

}
