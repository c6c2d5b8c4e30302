/*
 * Watches workbench editors, workspace resource changes and the shared room's location, and
 * forwards each file of interest with an event kind to every test handler. A file becomes tracked
 * when its text editor is activated, when it is the active editor at init, or when the room
 * location points at it. After that, CHANGED and REMOVED deltas for tracked files are forwarded as
 * well. init must run first, since it sets the connection that partActivated checks and registers
 * all three listeners; dispose removes them and clears the tracked list.
 */
package com.privavik.eclipse.codetogether.test;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IRoomService;
import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.services.EclipseFileSystem;
import com.privavik.eclipse.codetogether.utils.EditorUtils;
import com.privavik.eclipse.codetogether.utils.PartAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * This class tracks the lifecycle of opened file editors and delegates
 * is to the test handlers to track opened test editors
 * 
 * On handlers initialization, this detector tries to auto-detect opened tests in 
 * the active editor. When a new test file is open it delegates it to the handlers.
 * When an opened file is changed or when it is removed, the notification is recorded
 * and delegated too, so handlers can send test events to remote clients.
 *
 */
public class FileTestDetector extends PartAdapter
	implements IResourceChangeListener, IRoomService.IRoomLocationListener {
	
	/**
	 * ACTIVATED marks a file newly shown, CHANGED a delta on a tracked file, REMOVED its deletion;
	 * a move or rename is never reported as REMOVED.
	 */
	public static enum EventKind {
		ACTIVATED, CHANGED, REMOVED
	};

	/**
	 * Only files in this list get CHANGED or REMOVED events; synchronized because workspace and
	 * room callbacks need not run on the UI thread.
	 */
	private final List<IFile> files = Collections.synchronizedList( new ArrayList<IFile>() );
	/**
	 * The list is shared with its owner, and detectTests locks on it while iterating.
	 */
	private final List<ITestHandler> handlers;

	private IRoomService roomService;
	private IBackendConnection connection;

	public FileTestDetector( List<ITestHandler> handlers ) {
		this.handlers = handlers;
	}

	@Override
	public void partActivated( IWorkbenchPartReference partRef ) {
		// Before init or after dispose the connection is null, so activations are ignored.
		if( !isConnected() ) return;
		
		if( partRef instanceof IEditorReference ) {
			IEditorReference editorRef = (IEditorReference)partRef;
			// get the underlying editor...
			IEditorPart part = editorRef.getEditor( true );
			ITextEditor textEditor = EditorUtils.getTextEditor( part, null ).orElse( null );
			if( textEditor == null )
				return;
			// is it a file?
			IEditorInput input = textEditor.getEditorInput();
			if( input instanceof IFileEditorInput ) {
				IFile file = ( (IFileEditorInput)input ).getFile();
				files.add( file );
				detectTests( file, EventKind.ACTIVATED );
			}
		}
	}

	@Override
	public void resourceChanged( IResourceChangeEvent event ) {
		try {
			// Project-close notices are ignored; only events with a delta are walked below.
			if( event.getType() == IResourceChangeEvent.PRE_CLOSE ) {
				return;
			}

			if( event.getDelta() == null )
				return;

			// The visitor's return value controls descent: false stops below a removed resource,
			// true walks into children of changed folders and projects; the false argument leaves
			// phantom resources out of the walk.
			event.getDelta().accept( delta -> {
				switch( delta.getKind() ) {
				case IResourceDelta.ADDED:
					// do nothing
					break;
				case IResourceDelta.REMOVED:
					// A non-null moved-to path means the file was moved or renamed rather than
					// deleted, so nothing is sent.
					if( delta.getMovedToPath() == null ) {
						IResource resource = delta.getResource();
						if( resource instanceof IFile && files.contains( resource ) ) {
							detectTests( (IFile)resource, EventKind.REMOVED );
						}
					}
					return false;
				case IResourceDelta.CHANGED:
					IResource resource = delta.getResource();
					if( resource instanceof IFile && files.contains( resource ) ) {
						detectTests( (IFile)resource, EventKind.CHANGED );
					}
					return true;
				}
				return true;
			}, false );
		} catch( CoreException e ) {
			CodeTogetherCore.log( e );
		}
	}

	@Override
	public void roomLocationChanged( Room room ) {
		// A room without a location names no file, so nothing is tracked.
		if( !room.containsLocation() ) {
			return;
		}

		String fileUri = room.location.location;
		IFile file = EclipseFileSystem.toFile( fileUri );
		files.add( file );
		detectTests( file, EventKind.ACTIVATED );
	}
	
	/**
	 * Initializes the detector component with a backend connection
	 * 
	 * @param connection
	 */
	public void init( IBackendConnection connection ) {
		this.connection = connection;
		ResourcesPlugin.getWorkspace().addResourceChangeListener( this );
		// Part listeners and the active-editor check touch workbench UI objects, so they run later
		// on the UI thread; init returns without waiting for them.
		PlatformUI.getWorkbench().getDisplay().asyncExec( () -> {
			IWorkbench workbench = PlatformUI.getWorkbench();
			for( IWorkbenchWindow window : workbench.getWorkbenchWindows() ) {
				for( IWorkbenchPage page : window.getPages() ) {
					page.addPartListener( this );
				}
			}

			// check if the active editor shows a file
			IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
			// With no active window or page there is no editor to inspect.
			if( activeWindow == null || activeWindow.getActivePage() == null )
				return;
			IEditorPart editor = activeWindow.getActivePage().getActiveEditor();
			EditorUtils.getTextEditor( editor, null ).ifPresent( textEditor -> {
				IEditorInput input = textEditor.getEditorInput();
				if( input instanceof IFileEditorInput ) {
					IFile file = ( (IFileEditorInput)input ).getFile();
					files.add( file );
					detectTests( file, EventKind.ACTIVATED );
				}
			} );
		} );

		// The room service arrives asynchronously; comparing against the captured connection drops
		// a result that lands after dispose or after init with another connection.
		this.connection.getService( IRoomService.class ).thenAccept( service -> {
			// Shares this lock with dispose, so the room listener is either added before dispose
			// removes it or not added at all.
			synchronized( this ) {
				if( this.connection != connection )
					return;
				roomService = service;
				roomService.addRoomLocationListener( this );
			}
		});
	}

	/**
	 * Disposes the detector 
	 */
	public void dispose() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener( this );
		// Part listeners are removed asynchronously on the UI thread, after dispose has returned.
		PlatformUI.getWorkbench().getDisplay().asyncExec( () -> {
			IWorkbench workbench = PlatformUI.getWorkbench();
			for( IWorkbenchWindow window : workbench.getWorkbenchWindows() ) {
				for( IWorkbenchPage page : window.getPages() ) {
					page.removePartListener( this );
				}
			}
		} );
		
		synchronized( this ) {
			if( roomService != null ) {
				roomService.removeRoomLocationListener( this );
				roomService = null;
			}
			
			// Clearing the list means a later init starts with no tracked files.
			files.clear();
			this.connection = null;
		}
	}
	
	private boolean isConnected() {
		if( connection != null ) return true;
		return false;
	}
	
	private void detectTests( IFile file, EventKind eventKind ) {
		// Locks the handler list, the same monitor its owner uses while reloading handlers; every
		// handler gets the same file and kind.
		synchronized( handlers ) {
			for( ITestHandler handler : handlers ) {
				handler.detectTests( file, eventKind );
			}
		}
	}
}
