/*
 * Shows the tutorial view once a given resource appears in the workspace. runCommand registers a
 * post-change listener for the path in the command data. Each change event walks the delta, and
 * when an added resource equals the target, opening the view is queued on the UI thread. The
 * listener stays registered until exitStep removes it.
 */
package com.privavik.eclipse.tutorial.ui.participants;

import com.privavik.eclipse.tutorial.core.TutorialCore;
import com.privavik.eclipse.tutorial.core.model.TutorialStep;
import com.privavik.eclipse.tutorial.core.participants.AbstractCommandTutorialParticipant;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ShowTutorialViewWhenFileDetectedParticipant extends AbstractCommandTutorialParticipant {

	class ResourceListener implements IResourceChangeListener {
		private final String data;

		private ResourceListener(String data) {
			this.data = data;
		}

		@Override
		public void resourceChanged(IResourceChangeEvent event) {
			IResourceDelta delta = event.getDelta();
			// Resolved again on every event, through the current tutorial.
			final IResource targetResource = getTutorial().getResourceFor(data);
			try {
				delta.accept(new IResourceDeltaVisitor() {
					@Override
					public boolean visit(IResourceDelta delta) throws CoreException {
						if (delta.getKind() == IResourceDelta.ADDED) {
							IResource resource = delta.getResource();
							if (resource.equals(targetResource)) {
								// Resource events may arrive off the UI thread, so the view is
								// opened through the display queue.
								Display.getDefault().asyncExec(() -> {
									try {
										PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.privavik.eclipse.tutorial.view", null, IWorkbenchPage.VIEW_ACTIVATE); //$NON-NLS-1$
									} catch (PartInitException e) {
										TutorialCore.log("Unable to show the tutorial view", e); //$NON-NLS-1$
									}
								});
								// False stops descent below the matched resource; true keeps
								// visiting the children of everything else.
								return false;
							}
						}
						return true;
					}
				});
			} catch (Exception e) {
				// A failed visit is logged and that event is otherwise ignored.
				TutorialCore.log("Unable to detect the tutorial file", e); //$NON-NLS-1$
			}
		}
	}

	private ResourceListener listener;

	public ShowTutorialViewWhenFileDetectedParticipant() {
		super(43, "show-tutorialview-when-file-detected");
	}

	@Override
	protected void runCommand(String data) {
		// starts listening in the workspace for a resource to be added; show the tutorial view when that happens
		listener = new ResourceListener(data);
		ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
	}

	@Override
	public void exitStep(TutorialStep currentStep) {
		super.exitStep(currentStep);
		// The null check covers steps where the command never ran, and clearing the field stops a
		// second removal.
		if (listener != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
			listener = null;
		}
	}

}
