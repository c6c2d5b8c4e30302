/*
 * Tracks workbench usage through one workbench listener shared by both collector targets. On the
 * server collector it counts activations per id of editors, views, other parts and perspectives.
 * On the client collector it adds up the milliseconds an editor stays active, both per editor id
 * and per project of the edited file. Start stores the collector by target and creates the
 * listener once. Stop clears that target and disposes the listener only after both targets are
 * gone. Editor timing keeps the activation timestamp as temporary data on the active editor's
 * record, and every deactivation adds the elapsed time and clears the timestamp.
 */
package com.privavik.eclipse.monitor.internal.providers;

import com.privavik.eclipse.core.ui.util.AllInOneWorkbenchListener;
import com.privavik.eclipse.monitor.DataType;
import com.privavik.eclipse.monitor.collector.IMetricsCollector;
import com.privavik.eclipse.monitor.collector.IMetricsLongIntRecord;
import com.privavik.eclipse.monitor.collector.IMetricsProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;

public class PartUsageMetricsProvider implements IMetricsProvider {
	private static IPath PATH_PART = new Path( "part" ); //$NON-NLS-1$
	private static IPath PATH_PERSPECTIVE = new Path( "perspective" ); //$NON-NLS-1$
	private static IPath PATH_VIEW = new Path( "view" ); //$NON-NLS-1$
	public static IPath PATH_EDITOR = new Path( "editor" ); //$NON-NLS-1$
	public static IPath PATH_PROJECT = new Path( "project" ); //$NON-NLS-1$
	public static IPath PATH_DEVTIME = new Path( "devTime" ); //$NON-NLS-1$

	private AllInOneWorkbenchListener listener;
	private IMetricsCollector clientCollector;
	private IMetricsCollector serverCollector;
	/**
	 * Record and site of the editor being timed on the client collector; they are set and cleared
	 * together.
	 */
	private IMetricsLongIntRecord activeEditorRecord;
	private IEditorSite activeEditorSite;

	public void startMonitoring( IMetricsCollector collector ) {
		switch ( collector.getDataTarget() ) {
		case SERVER:
			this.serverCollector = collector;
			break;

		case CLIENT:
			this.clientCollector = collector;
			break;
		}

		// A second start for the other target reuses the existing listener instead of registering
		// another one.
		if ( this.listener == null ) {
			this.listener = new AllInOneWorkbenchListener() {
				@Override
				public void windowActivated( IWorkbenchWindow window ) {
					PartUsageMetricsProvider.this.windowActivated( true );
				}
				@Override
				public void windowDeactivated( IWorkbenchWindow window ) {
					PartUsageMetricsProvider.this.windowActivated( false );
				}
				
				@Override
				public void partActivated( IWorkbenchPart part ) {
					PartUsageMetricsProvider.this.partActivated( part, true );
				}

				@Override
				public void partDeactivated( IWorkbenchPart part ) {
					PartUsageMetricsProvider.this.partActivated( part, false );
				}

				@Override
				public void perspectiveActivated( IWorkbenchPage page,
						IPerspectiveDescriptor perspective ) {
					PartUsageMetricsProvider.this.perspectiveActivated( perspective, true );
				}
			};
			this.listener.initialize();
		}
	}
	
	public void stopMonitoring( IMetricsCollector collector ) {
		switch ( collector.getDataTarget() ) {
		case SERVER:
			this.serverCollector = null;
			break;

		case CLIENT:
			// Adds the running editor time before the client collector is dropped, so the time
			// since the last activation is not lost.
			if (this.activeEditorRecord != null) {
				editorDeactivated();
				this.activeEditorRecord = null;
				this.activeEditorSite = null;
			}
			this.clientCollector = null;
			break;
		}

		// The finally block nulls the listener even if dispose throws, so a later start builds a
		// fresh one.
		if ( this.clientCollector == null && this.serverCollector == null
				&& this.listener != null ) {
			try {
				this.listener.dispose();
			} finally {
				this.listener = null;
			}
		}
	}

	/**
	 * Losing window focus stops the editor clock and regaining it restarts it, while the same
	 * editor stays the timed one.
	 */
	private void windowActivated( boolean activated ) {
		if ( this.activeEditorRecord != null ) {
			if ( activated )
				editorActivated();
			else
				editorDeactivated();
		}			
	}

	private void partActivated( IWorkbenchPart part, boolean activated ) {
		IWorkbenchPartSite site = part.getSite();
		
		// Only activations are counted on the server; deactivations add nothing there.
		if ( activated ) {
			if ( this.serverCollector != null ) {
				IMetricsLongIntRecord record = (IMetricsLongIntRecord) this.serverCollector
						.getMetricsDataRecord( getKind( site ).append(
								site.getId() ), DataType.LONG_INT );
				record.inc( 1 );
			}
		}
		if ( site instanceof IEditorSite ) {
			if ( this.clientCollector != null ) {
				if ( activated ) {
					// Only one editor is timed, so the previous editor's interval is closed before
					// switching records.
					if ( this.activeEditorRecord != null )
						editorDeactivated();
	
					this.activeEditorRecord = this.clientCollector
							.getMetricsLongIntRecord( PATH_EDITOR.append( site.getId()));
					this.activeEditorSite = (IEditorSite)site;
					
					editorActivated();
				} else {
					// Identity check: a deactivation of an editor that is no longer the timed one
					// is ignored.
					if (this.activeEditorSite == site) {
						editorDeactivated();
						this.activeEditorRecord = null;
						this.activeEditorSite = null;
					}	
				}
			}
		}
	}

	private void perspectiveActivated( IPerspectiveDescriptor perspective,
			boolean activated ) {
		if ( activated ) {
			if ( this.serverCollector != null ) {
				IMetricsLongIntRecord record = this.serverCollector
						.getMetricsLongIntRecord( PATH_PERSPECTIVE
								.append( perspective.getId() ) );
				record.inc( 1 );
			}
		}
	}

	private IPath getKind( IWorkbenchPartSite site ) {
		if ( site instanceof IEditorSite )
			return PATH_EDITOR;
		if ( site instanceof IViewSite )
			return PATH_VIEW;
		return PATH_PART;
	}

	private void editorActivated() {
		this.activeEditorRecord.setTemporaryData( System.currentTimeMillis() );
	}
	
	private void editorDeactivated() {
		Object data = this.activeEditorRecord.getTemporaryData();
		// The data is null when the clock is already stopped, for example after a window
		// deactivation, so a repeated deactivation adds nothing. Example: activated at 1,000 ms
		// and deactivated at 61,000 ms adds 60,000 to the editor record and to the project's
		// devTime.
		if (data instanceof Long) {
			long totalActivationTime = System.currentTimeMillis() -(Long)data;  
			this.activeEditorRecord.inc(totalActivationTime);
			updateProjectDevTimeRecord(totalActivationTime);
		}
		this.activeEditorRecord.setTemporaryData(null);
		
	}

	public void onDataStore( IMetricsCollector collector ) {
		// Splits a running interval at store time, so stored values include the current session:
		// the elapsed time is added now and the clock restarts. This runs for either target's
		// store.
		if (this.activeEditorRecord != null && this.activeEditorRecord.getTemporaryData() != null) {
			editorDeactivated();
			editorActivated();
		}
	}
	
	private void updateProjectDevTimeRecord(long totalActivationTime) {
		IProject project = getAssociatedProject(this.activeEditorSite);
		if (project != null) {
			// Key "project/<trimmed project name>/devTime" on the client collector.
			IMetricsLongIntRecord projectRecord = clientCollector.getMetricsLongIntRecord(PATH_PROJECT.append(project.getName().trim()).append(PATH_DEVTIME));
			projectRecord.inc(totalActivationTime);
		}
	}
	
	private IProject getAssociatedProject(IWorkbenchPartSite site) {
		IProject associatedProject = null;
		IWorkbenchPart part = site.getPart();
		if (part == null)
			return null;
		IEditorInput input = ((IEditorPart)part).getEditorInput();
		// Only a file input whose file exists gives a project; any other input yields null, and no
		// devTime is recorded.
		if (input instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput)input).getFile();
			if (file != null && file.exists()) {
				associatedProject = file.getProject();
			}
		}
		return associatedProject;
	}
}
