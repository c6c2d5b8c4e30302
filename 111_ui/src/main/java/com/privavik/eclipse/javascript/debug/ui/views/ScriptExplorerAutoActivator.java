/*
 * Opens the Script Explorer view once a JavaScript debug target exists. The constructor first
 * scans current launches. If none has such a target, it listens for added or changed launches. The
 * first match removes the listener and schedules a system UI job. For each workbench window, the
 * job shows the view in any page whose perspective is the Debug perspective. Windows without one
 * get a perspective listener that retries on activation and removes itself after success. When the
 * perspective has no placeholder for the view, the view is moved into the stack that holds the
 * Outline view.
 */
package com.privavik.eclipse.javascript.debug.ui.views;

import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.javascript.debug.ui.JSDebugUI;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.wst.jsdt.debug.internal.core.model.JavaScriptDebugTarget;

public class ScriptExplorerAutoActivator
{

	/**
	 * Launch removals are ignored; added and changed launches are both checked, because a debug
	 * target may appear only after the launch is added.
	 */
	ILaunchListener launchListener = new ILaunchListener()
	{

		public void launchRemoved( ILaunch launch )
		{
		}


		public void launchChanged( ILaunch launch )
		{
			checkLaunch( launch );
		}


		public void launchAdded( ILaunch launch )
		{
			checkLaunch( launch );
		}
	};


	public ScriptExplorerAutoActivator()
	{

		// first try to find an existing debug target
		for ( ILaunch launch : DebugPlugin.getDefault()
				.getLaunchManager()
				.getLaunches() )
		{
			// Stops at the first match; activateView has already run, so the launch listener is
			// never registered.
			if ( checkLaunch( launch ) )
				return;
		}

		// nothing found - wait for launch
		DebugPlugin.getDefault()
				.getLaunchManager()
				.addLaunchListener( launchListener );
	}


	// check if the view should be auto-activated
	private boolean checkLaunch( ILaunch launch )
	{
		for ( IDebugTarget target : launch.getDebugTargets() )
		{
			if ( target instanceof JavaScriptDebugTarget )
			{
				activateView();
				return true;
			}
		}
		return false;
	}


	private boolean showView( IWorkbenchPage page, IPerspectiveDescriptor persp )
	{
		if ( persp != null )
		{
			// Only the Debug perspective counts. True is returned even when the view failed to
			// open and the error was only logged, so callers stop retrying.
			if ( persp.getId()
					.equals( "org.eclipse.debug.ui.DebugPerspective" ) )
			{

				try
				{

					MWindow mWindow = page.getWorkbenchWindow()
							.getService( MWindow.class );

					// A null id matches the first perspective stack found in the breadth-first
					// search of the window model.
					MPerspectiveStack mPerspStack = locate( mWindow,
							MPerspectiveStack.class,
							null );

					MPerspective mPersp = mPerspStack.getSelectedElement();

					MPlaceholder scriptExplPlaceholder = locate( mPersp,
							MPlaceholder.class,
							"com.privavik.eclipse.javascript.debug.ui.scriptexplorer.view" );

					// No placeholder means the perspective layout has no slot for the view. The
					// view is then docked beside the Outline view if that view is open in this
					// page; otherwise stack is null and the view stays where the workbench opens
					// it.
					if ( scriptExplPlaceholder == null )
					{
						IViewPart part = page.findView( "org.eclipse.ui.views.ContentOutline" );
						MPart mView = part != null
								? ( (WorkbenchPage) page ).findPart( part )
								: null;
						MElementContainer<MUIElement> stack = ( mView != null
								&& mView.getCurSharedRef() != null )
										? mView.getCurSharedRef()
												.getParent()
										: null;
						showView( "com.privavik.eclipse.javascript.debug.ui.scriptexplorer.view",
								stack,
								mPersp,
								(WorkbenchPage) page );
					}
					else
					{
						page.showView( "com.privavik.eclipse.javascript.debug.ui.scriptexplorer.view" );
					}

				}
				catch ( PartInitException e )
				{
					JSDebugUI.getDefault()
							.log( e );
				}
				return true;
			}
		}
		return false;
	}


	private void showView( String id,
			MElementContainer<MUIElement> stack,
			MPerspective perspective,
			WorkbenchPage workbenchPage )
	{

		try
		{
			// Checked before showView, which would create the view and make it look present.
			boolean present = workbenchPage.findView( id ) != null;
			IViewPart view = workbenchPage.showView( id );

			// A view that was already open keeps its current position.
			if ( present )
				return;

			// Processes one pending UI event before the new part is looked up in the model.
			Display.getDefault()
					.readAndDispatch();

			if ( stack == null )
				return;

			MPart mView = workbenchPage.findPart( view );

			if ( mView != null && mView.getCurSharedRef() != null )
			{
				// Reparenting the shared reference moves the view into the Outline view's stack.
				// The second showView then brings it to front there.
				mView.getCurSharedRef()
						.setParent( stack );
			}

			workbenchPage.showView( id );
		}
		catch ( PartInitException e )
		{
			JSDebugUI.getDefault()
					.log( e );
		}
	}


	/**
	 * Breadth-first search over a queue copied from the container's children. It returns the first
	 * element of the given type whose id matches, with any id accepted when id is null, or null
	 * when nothing matches. The cast is guarded by isInstance.
	 */
	private <T extends MUIElement> T locate( MElementContainer<? extends MUIElement> cont,
			Class<T> type,
			String id )
	{

		List<MUIElement> children = new LinkedList<MUIElement>();
		children.addAll( cont.getChildren() );

		while ( !children.isEmpty() )
		{
			MUIElement el = children.remove( 0 );
			if ( type.isInstance( el ) && ( id == null || id.equals( el.getElementId() ) ) )
			{
				return (T) el;
			}
			if ( el instanceof MElementContainer<?> )
			{
				children.addAll( ( (MElementContainer<?>) el ).getChildren() );
			}
		}
		return null;
	}


	// show the Script Explorer view in the Debug perspective
	private void activateView()
	{
		// Removed first so later launch events do not schedule further activation jobs.
		DebugPlugin.getDefault()
				.getLaunchManager()
				.removeLaunchListener( launchListener );

		new SafeUIJob( "Activate Script Explorer view" ) {

			{
				// A system job is not shown in the progress UI.
				setSystem( true );
			}

			@Override
			protected IStatus runSafelyInUIThread( IProgressMonitor monitor )
			{
				boolean activated;

				for ( IWorkbenchWindow window : PlatformUI.getWorkbench()
						.getWorkbenchWindows() )
				{

					activated = false;
					for ( IWorkbenchPage page : window.getPages() )
					{
						// Uses |= rather than ||, so every page of the window is tried even after
						// one succeeds.
						activated |= showView( page, page.getPerspective() );
					}
					if ( !activated )
					{
						window.addPerspectiveListener( new IPerspectiveListener()
						{

							public void perspectiveChanged( IWorkbenchPage page,
									IPerspectiveDescriptor perspective,
									String changeId )
							{
							}


							public void perspectiveActivated( IWorkbenchPage page,
									IPerspectiveDescriptor perspective )
							{
								// The listener stays attached through other perspectives and is
								// removed only once the Debug perspective has been handled.
								if ( showView( page, perspective ) )
									page.getWorkbenchWindow()
											.removePerspectiveListener( this );
							}
						} );
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();

	}

}
