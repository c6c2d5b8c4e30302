/*
 * Mirrors workspace error and warning markers to a remote marker emitter as LSP diagnostics,
 * serialized to JSON and encrypted when the connection is end-to-end. Workspace marker changes,
 * and an initial error scan started by connected, collect affected resources into the MarkerSender
 * job, which batches them and calls sendResourceMarkers once the changes go quiet. Diagnostics
 * pushed by an editor through sendEditorMarkers take precedence: their URIs go into editorURIs and
 * resource-based sending skips them until doneEditing hands them back and rescans. Editor
 * diagnostics that arrive before connected are buffered and flushed when the emitter is set.
 * Warnings are only included for files found in the presence service's edit history.
 */
package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IMarkerEvents;
import com.privavik.eclipse.codetogether.apis.IPresenceService;
import com.privavik.eclipse.codetogether.binding.generic.GenericTextEditorLanguageServer;
import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.utils.JsonRpcHelpers;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.text.IDocument;

public class EclipseMarkerMonitor implements IResourceChangeListener {

    /**
     * Any value of the codetogether.markers system property other than exactly "true" turns off
     * every setMarkers call that is guarded by this flag; an unset property counts as "true".
     */
    public static final boolean SEND_MARKERS = "true".equals( System.getProperty( "codetogether.markers", "true" ) );
    /**
     * Cap on warnings per resource in sendResourceMarkers; errors are not counted against it.
     */
    public static final int WARNINGS_LIMIT = 250;
    
    /**
     * Debouncing job: each schedule call adds resources, cancels the pending run and re-arms a
     * 1000 ms delay, so a burst of marker changes results in one send pass after the burst.
     */
    private class MarkerSender extends Job {
        private Set<IResource> toSend = new HashSet<IResource>();
        
        MarkerSender() {
            super( "Sending markers" );
        }
        
        /**
         * Snapshot and clear under the lock so resources queued while this pass is sending wait
         * for the next run instead of being lost or sent twice.
         */
        protected IStatus run(IProgressMonitor monitor) {
            List<IResource> resources = null;
            synchronized ( toSend ) {
                resources = new ArrayList<>( toSend );
                toSend.clear();
            }
            for( IResource next: resources ) {
                sendResourceMarkers( next );
            }
            return Status.OK_STATUS;
            
        }
        void schedule( Set<IResource> add ) {
            synchronized ( toSend ) {
                toSend.addAll( add );
            }
            cancel();
            schedule( 1000 );
        }
        /**
         * Drops a queued resource whose diagnostics an editor now supplies, so older workspace
         * markers do not overwrite them.
         */
        void remove( IResource resource ) {
            synchronized ( toSend ) {
                toSend.remove( resource );
            }
        }
    };
    private final MarkerSender sender = new MarkerSender();

    /**
     * URIs whose diagnostics come from an open editor; sendResourceMarkers returns early for
     * these.
     */
    private Set<String> editorURIs = Collections.synchronizedSet( new HashSet<String>() );
    /**
     * Latest editor diagnostics per URI received while no emitter exists; a later call for the
     * same URI replaces the earlier array.
     */
    private Map<String,Diagnostic[]> sendWhenEmitterReady = Collections.synchronizedMap( new HashMap<>() );
    private IMarkerEvents emitter;
    /**
     * Starts true; disconnected clears it, after which sendEditorMarkers ignores every call.
     */
    private boolean connected = true;
	private IBackendConnection connection;
    private IPresenceService presenceService;
    
    public EclipseMarkerMonitor(IBackendConnection connection) {
        this.connection = connection;
    }

    /**
     * The emitter is assigned before the buffer is flushed and the listener registered, because
     * resourceChanged and sendResourceMarkers both read presenceService and emitter. The initial
     * scan runs on the RPC worker pool and queues only resources that hold error markers.
     */
    public void connected( IMarkerEvents markersEmitter, IPresenceService presenceService ) {
        this.emitter = markersEmitter;
        this.presenceService = presenceService;
        synchronized ( sendWhenEmitterReady ) {
            for( Map.Entry<String, Diagnostic[]> next: sendWhenEmitterReady.entrySet() ) {
                emitter.setMarkers( next.getKey(), "CodeTogether", encryptIfNeeded( next.getValue() ) );
            }
        }
        ResourcesPlugin.getWorkspace().addResourceChangeListener( this );
        RpcWorkerPool.getInstance().add( () -> {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        try {
            // Running under the marker rule on the workspace root with AVOID_UPDATE keeps marker
            // changes out while all markers are enumerated.
            workspace.run(monitor -> {
                try {
                    final Set<IResource> impactedResources =
                            new HashSet<IResource>();
                    IMarker[] markers = workspace.getRoot().findMarkers(null,
                            true, IResource.DEPTH_INFINITE);
                    for (IMarker marker : markers) {
                        // Markers without a severity attribute read as 0 (info) and are not
                        // queued.
                        if (IMarker.SEVERITY_ERROR == marker
                                .getAttribute(IMarker.SEVERITY, 0)) {
                            final IResource resource =
                                    marker.getResource();
                            impactedResources.add(resource);
                        }
                    }
                    if (!impactedResources.isEmpty())
                        sender.schedule( impactedResources );
                } catch (Exception ex) {
                    CodeTogetherCore.log(ex);
                }
            }, workspace.getRuleFactory().markerRule(workspace.getRoot()),
                    IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
        } catch (Exception e) {
            CodeTogetherCore.log(e);
        }
        });
    }

	/**
	 * Serializes the array to JSON and encrypts the text only when the connection reports
	 * end-to-end mode.
	 */
	public String encryptIfNeeded(Diagnostic[] diags) {
		String data = JsonUtil.toJson(diags);
		if (connection.isEndToEnd())
			data = connection.encrypt(data, false);
		return data;
	}

    public void disconnected() {
        connected = false;
        ResourcesPlugin.getWorkspace().removeResourceChangeListener( this );
    }
    
    @Override
    public void resourceChanged( IResourceChangeEvent event ) {
        // Marker deltas of every type, subtypes included, are considered; only error and warning
        // deltas go further. A warning only counts when the resource's URI appears in the edit
        // history. Any exception while mapping or checking drops that delta alone.
        IMarkerDelta[] deltas = event.findMarkerDeltas( null, true );
        if ( deltas.length == 0 ) {
            return;
        }
        
        final Set<IResource> impactedResources = new HashSet<IResource>();
        for ( IMarkerDelta next: deltas ) {
            int severity = next.getAttribute( IMarker.SEVERITY, 0 );
            if ( severity != IMarker.SEVERITY_ERROR && severity != IMarker.SEVERITY_WARNING ) {
                continue;
            }
            IResource resource = next.getResource();
            try {
                String uri = EclipseFileSystem.toURI( resource.getFullPath() );
                boolean showWarnings = presenceService.getEditHistory().stream().anyMatch( edit -> edit.uri.equals( uri ) );
                if ( severity == IMarker.SEVERITY_ERROR || (showWarnings && severity == IMarker.SEVERITY_WARNING) ) {
                    impactedResources.add( resource );
                }
            } catch ( Exception e ) {
            }
        }
        
        if ( !impactedResources.isEmpty() ) {
            sender.schedule( impactedResources );
        }
    }

    /**
     * Synchronized with sendResourceMarkers, so an editor update and a resource send for the same
     * URI never interleave.
     */
    public synchronized void sendEditorMarkers( String uri, Set<Diagnostic> diagnostics ) {
        if ( !connected ) {
            // let's avoid a race 
            return;
        }
        
        editorURIs.add( uri );
        // Claiming the URI also removes any queued resource send for it, so the editor's
        // diagnostics are not followed by the workspace markers.
        sender.remove( EclipseFileSystem.toResource( uri ) );
        if ( SEND_MARKERS ) {
            Diagnostic[] markers = diagnostics.toArray( new Diagnostic[ diagnostics.size() ] );
            if ( emitter != null ) {
                emitter.setMarkers( uri, "CodeTogether", encryptIfNeeded( markers ) );
            } else {
                sendWhenEmitterReady.put( uri, markers );
            }
        }
    }

    /**
     * Releases the URI from editor ownership, drops any buffered diagnostics and queues a send
     * from workspace markers, so the remote side again receives workspace markers for that URI.
     */
    public void doneEditing( String uri ) {
        if ( uri != null ) {
            sendWhenEmitterReady.remove( uri );
            editorURIs.remove( uri );
            // make sure we're synced
            sender.schedule( Collections.singleton( EclipseFileSystem.toResource( uri) ) );
        }
    }
    
    /**
     * Skips resources that have no URI, are owned by an editor or no longer exist. Only markers on
     * the resource itself are read (DEPTH_ZERO). The array is sent even when no marker qualifies.
     */
    protected synchronized void sendResourceMarkers( IResource resource ) {
        // AtomicReference holds the URI so the lambda below can read it after the try block
        // assigns it.
        AtomicReference<String> uri = new AtomicReference<>();
        try {
            uri.set( EclipseFileSystem.toURI( resource.getFullPath() ) );
        } catch ( IllegalArgumentException iae ) {
            // ignore resources that do not map to URIs
            return;
        }

        if ( editorURIs.contains( uri.get() ) || !resource.exists() ) {
            return;
        }
        
        boolean showWarnings = presenceService.getEditHistory().stream().anyMatch( edit -> edit.uri.equals( uri.get() ) );
        
        int reportedWarnings = 0;
        try {
        	List<Diagnostic> diagnostics = new ArrayList<>();
            IMarker[] markers = resource.findMarkers( null, true, IResource.DEPTH_ZERO );
            for ( IMarker next: markers ) {
                int severity = next.getAttribute( IMarker.SEVERITY, 0 );
                // With 300 warnings and showWarnings true, the first 250 in marker order are
                // converted and the remaining 50 are skipped, while every error is still
                // converted.
                if ( severity == IMarker.SEVERITY_ERROR || (showWarnings && severity == IMarker.SEVERITY_WARNING && reportedWarnings < WARNINGS_LIMIT) ) {
                    Diagnostic diagnostic = convertToDiagnostic( next, resource instanceof IFile ? JsonRpcHelpers.toDocument( (IFile)resource ) : null );
                    diagnostics.add( diagnostic );
                    // The count uses the converted diagnostic's severity, which for markers
                    // carrying an LSP diagnostic comes from that diagnostic, not from the marker.
                    if (diagnostic.getSeverity() == DiagnosticSeverity.Warning)
                    	reportedWarnings++;
                }
            }
            
            if ( SEND_MARKERS )
                emitter.setMarkers( uri.get(), "CodeTogether", encryptIfNeeded( diagnostics.toArray( new Diagnostic[ diagnostics.size() ] ) ) );
                
        } catch (Exception e) {
            CodeTogetherCore.log(e);
        }
    }

    /**
     * Prefers a diagnostic stored in the marker's "lspDiagnostic" attribute; if that attribute is
     * absent or cannot be mapped, it builds one from the marker's line, offsets, message and
     * severity.
     */
    public static Diagnostic convertToDiagnostic(IMarker marker,
            IDocument doc) {
        try {
            Object lspDiagnostic =
                    marker.getAttribute("lspDiagnostic");
            if (lspDiagnostic != null) {
                return GenericTextEditorLanguageServer.toCTDiagnostic(lspDiagnostic);
            }
        } catch (Exception ex) {
            CodeTogetherCore.log("Unable to map LSP Diagnostic", ex); 
        }
        Diagnostic d = new Diagnostic();
        // The marker line is 1-based and LSP positions are 0-based, hence every "line - 1" below.
        int line = marker.getAttribute(IMarker.LINE_NUMBER, 0);
        int charStart = marker.getAttribute(IMarker.CHAR_START, 0);
        int charEnd = marker.getAttribute(IMarker.CHAR_END, 0);
        // CHAR_START and CHAR_END are document offsets; without a document they are used as
        // columns unchanged, and the end is raised to the start if it is smaller.
        if (doc == null) {
            d.setRange(new Range(new Position(line - 1, charStart),
                    new Position(line - 1, Math.max(charStart, charEnd))));
        } else {
            try {
                int startColumn = Math.max(0, charStart - doc.getLineOffset(line - 1));
                int endColumn = Math.max(0, charEnd - doc.getLineOffset(line - 1));
                d.setRange(new Range(new Position(line - 1, startColumn),
                        new Position(line - 1, Math.max(startColumn, endColumn))));
            } catch (Exception e) {
                // Any failure to resolve the line offset falls back to using the raw offsets as
                // columns.
                d.setRange(new Range(new Position(line - 1, charStart),
                        new Position(line - 1, Math.max(charStart, charEnd))));
            }
        }
        d.setSource("eclipse"); 
        d.setMessage(marker.getAttribute(IMarker.MESSAGE, ""));
        int severity = marker.getAttribute(IMarker.SEVERITY, 0);
        // Severities other than warning and error leave the diagnostic's severity unset.
        switch (severity) {
        case IMarker.SEVERITY_WARNING:
            d.setSeverity(DiagnosticSeverity.Warning);
            break;
        case IMarker.SEVERITY_ERROR:
            d.setSeverity(DiagnosticSeverity.Error);
            break;
        }
        return d;
    }

    /**
     * Reads the editors' insert-spaces preference from instance scope, false when unset.
     */
    static boolean isEditorUsingSpaces() {
        IEclipsePreferences node = InstanceScope.INSTANCE
            .getNode("org.eclipse.ui.editors"); //$NON-NLS-1$
        return node.getBoolean("editor.insertSpaces", //$NON-NLS-1$
            false);
    }

    /**
     * Reads the editors' tab width preference from instance scope, 4 when unset.
     */
    static int getTabSpaces() {
        IEclipsePreferences node = InstanceScope.INSTANCE
            .getNode("org.eclipse.ui.editors"); //$NON-NLS-1$
        return node.getInt("editor.tabSize", //$NON-NLS-1$
            4);
    }
    
}
