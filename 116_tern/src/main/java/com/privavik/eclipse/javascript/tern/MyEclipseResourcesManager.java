/*
 * Singleton Tern resources manager that creates MyEclipseTernProject and
 * MyEclipseTernFileSynchronizer instances and keeps the Tern server in step with the editor being
 * used. A workbench listener routes part activation and deactivation to handlers that find the
 * workspace file behind an editor. Activating an HTML or JavaScript editor schedules a job that
 * runs ensureSynchronized for the whole project. Leaving such an editor either refreshes an HTML
 * file or uploads the editor's current JavaScript document in a background job. Construction also
 * replays activation for whatever part is active once the UI thread runs the queued runnable.
 */
package com.privavik.eclipse.javascript.tern;

import com.privavik.eclipse.core.ui.util.AllInOneWorkbenchListener;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

import tern.ITernFile;
import tern.ITernFileSynchronizer;
import tern.ITernProject;
import tern.ITernResourcesManagerDelegate;
import tern.TernResourcesManager;
import tern.eclipse.ide.core.resources.TernDocumentFile;
import tern.eclipse.ide.internal.core.resources.IDEResourcesManager;
import tern.eclipse.ide.internal.core.resources.IDETernProject;

public class MyEclipseResourcesManager extends IDEResourcesManager implements
		ITernResourcesManagerDelegate {

	/**
	 * Created eagerly when the class loads, so the listener is registered and the initial
	 * synchronization is queued at that moment.
	 */
	private final static MyEclipseResourcesManager INSTANCE = new MyEclipseResourcesManager();

	private AllInOneWorkbenchListener listener = new AllInOneWorkbenchListener() {
		@Override
		public void partActivated(IWorkbenchPart part) {
			handlePartActivated(part);
		}
		
		@Override
		public void partDeactivated(IWorkbenchPart part) {
			handlePartDeactivated(part);
		}
	};
	
	private MyEclipseResourcesManager() {
		listener.initialize();
		// asyncExec runs this later on the display thread, where the workbench window, page and
		// active part can be read.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbench bench = PlatformUI.getWorkbench();
				// With no active workbench window or page, the initial synchronization is skipped.
				if (bench.getActiveWorkbenchWindow() != null
						&& bench.getActiveWorkbenchWindow().getActivePage() != null)
					handlePartActivated(bench.getActiveWorkbenchWindow().getActivePage().getActivePart());
			}
		});
	}
	
	public static MyEclipseResourcesManager getInstance() {
		return INSTANCE;
	}

	@Override
	public ITernFileSynchronizer createTernFileSynchronizer(ITernProject project) {
		return new MyEclipseTernFileSynchronizer(project);
	}

	/**
	 * Returns null for anything but an IProject, for projects without the Tern nature unless force
	 * is set, and after logging a CoreException. With force, any existing wrapper is disposed and
	 * a fresh one is built and loaded. An IOException from load is logged and then rethrown to the
	 * caller.
	 */
	@Override
	public ITernProject getTernProject(Object obj, boolean force)
			throws IOException {
		if (obj instanceof IProject) {
			IProject project = (IProject) obj;
			try {
				if (!MyEclipseTernProject.hasTernNature(project) && !force)
					return null;

				IDETernProject ternProject = MyEclipseTernProject
						.getTernProject(project);
				if (force && ternProject != null) {
					ternProject.dispose();
					ternProject = null;
				}
				if (ternProject == null) {
					ternProject = new MyEclipseTernProject(project);
					try {
						ternProject.load();
					} catch (IOException e) {
						JSPlugin.getDefault().log(
								"Error while loading MyEclipse Tern project", e);
						throw e;
					}
				}

				return ternProject;
			} catch (CoreException ex) {
				JSPlugin.getDefault().log(
						"Error creating MyEclipse Tern project wrapper for {0}",
						ex, new String[] { project.getName() });
			}
		}
		return null;
	}
	
	private void handlePartActivated(IWorkbenchPart part) {
		IFile file = getFile(part);
		// Only HTML and JavaScript files trigger work, and files whose project has no Tern project
		// are ignored.
		if (file != null && (isHTMLFile(file) || isJSFile(file))) {
			final ITernProject project = TernResourcesManager.getTernProject(file.getProject());
			if (project != null) {
				new Job("Synchronizing script resources with Tern server...") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						monitor.beginTask("", IProgressMonitor.UNKNOWN);
						project.getFileSynchronizer().ensureSynchronized();
						return Status.OK_STATUS;
					}
				}.schedule();
			}
		}
	}
	
	
	private void handlePartDeactivated(IWorkbenchPart part) {
		IFile file = getFile(part);
		if (file == null)
			return;
		
		boolean isHtml= false;
		// The assignment inside the condition runs only when the file is not JavaScript. isHtml
		// therefore stays false for JavaScript files and is true only for HTML files.
		if (isJSFile(file) || (isHtml= isHTMLFile(file))) {
			final ITernProject project = TernResourcesManager.getTernProject(file.getProject());
			if (project != null) {
				if (isHtml) {
					((MyEclipseTernFileSynchronizer)project.getFileSynchronizer()).refresh(file);
				} else {
					// The editor's live document is sent rather than the saved file, so unsaved
					// edits reach the server. Editors with no IDocument adapter are skipped.
					IDocument document= part.getAdapter(IDocument.class);
					if (document != null) {
						ITernFile tf= new TernDocumentFile(file, document);
						new Job("Synchronizing sources with Tern server") {
							@Override
							protected IStatus run(IProgressMonitor monitor) {
								try {
									project.getFileSynchronizer().synchronizeFile(tf);
								} catch (IOException e) {
									JSPlugin.getDefault().log(e);
								}
								return Status.OK_STATUS;
							}
						}.schedule();
					}
				}
			}
		}
	}
	
	/**
	 * Returns null for parts that are not editors and for editors whose input is not a workspace
	 * file.
	 */
	private IFile getFile(IWorkbenchPart part) {
		if (part instanceof IEditorPart) {
			IEditorInput input = ((IEditorPart)part).getEditorInput();
			if (input instanceof IFileEditorInput) {
				return ((IFileEditorInput)input).getFile();
			}
		}
		return null;
	}

}
