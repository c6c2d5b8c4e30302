/*
 * Answers revision queries locally from RevisionManager.INSTANCE, returning an already completed
 * future; init and dispose keep no connection state. A null request or null URI array yields an
 * empty array. Otherwise each URI becomes one FileRevision holding its current revision, in the
 * request's order.
 */
package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IFileRevisions;
import com.privavik.eclipse.codetogether.apis.structs.FileRevision;
import com.privavik.eclipse.codetogether.apis.structs.FileRevisions;
import com.privavik.eclipse.codetogether.apis.structs.RevisionId;
import com.privavik.eclipse.codetogether.utils.RevisionManager;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

public class FileRevisionsService implements IFileRevisions {

    @Override
    public void init(IBackendConnection connection) {
  
    }
    
    @Override
    public void dispose() {

    }

    @Override
    public CompletableFuture<FileRevision[]> getRevisions( FileRevisions revisions ) {
        if ( revisions == null || revisions.uris == null ) {
            return CompletableFuture.completedFuture( new FileRevision[0] );
        }
        
        return CompletableFuture.completedFuture( 
                Arrays.stream( revisions.uris )
                 .map( next -> {
                      RevisionId revision = RevisionManager.INSTANCE.current( next );
                      FileRevision result = new FileRevision();
                      result.revision = revision;
                      result.uri = next;
                      return result;
                 }).toArray( size -> new FileRevision[size] ) 
                );
    }

}
