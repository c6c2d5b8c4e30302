/*
 * Carries one filesystem change from WindowsResourcesWatcher to
 * WatchProjectServiceImpl.addRefreshRequest: the event kind, the workspace resource to refresh,
 * and the changed file's modification time, all set once in the constructor and only read
 * afterwards.
 */
package com.privavik.eclipse.code.ui.internal;

import java.nio.file.WatchEvent;

import org.eclipse.core.resources.IResource;

public class RefreshRequest {

    private WatchEvent.Kind kind;
    private IResource resource;
    private long lastModified;

    public RefreshRequest(WatchEvent.Kind kind, IResource resource, long lastModified) {
        this.kind = kind;
        this.resource = resource;
        this.lastModified = lastModified;
    }

    public WatchEvent.Kind getKind() {
        return this.kind;
    }

    public IResource getResource() {
        return this.resource;
    }

    public long getLastModified() {
        return this.lastModified;
    }

}
