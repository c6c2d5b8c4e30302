/*
 * Shows a notice when the engine state turns INCOMPATIBLE. onEngineStateChange runs showMessage on
 * the SWT UI thread. showMessage logs the text, builds a fixed-id notice with a red warning icon,
 * and hands it to a system UIJob. The job reschedules itself until a workbench window with a
 * visible shell exists, waits once more, and only then posts the notice through NoticeService.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.engine.api.IEngineStateHandler;
import com.privavik.eclipse.code.ui.notice.Notice;
import com.privavik.eclipse.code.ui.notice.NoticeService;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.IconDefinition;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;
import com.privavik.eclipse.code.webicons.StandardIconDefinition;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.code.webicons.XY;
import com.privavik.eclipse.intro.popups.content.IPopupContent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Shows UI message if engine is incompatible with plugin
 */
public class IncompatibleEngineHandler implements IEngineStateHandler {

	@Override
	public void onEngineStateChange(EngineState state) {
		if (EngineState.INCOMPATIBLE.equals(state)) {
			// syncExec blocks the calling thread until the runnable has finished on the UI thread.
			Display.getDefault().syncExec(() -> {
				String message = "Currently installed CodeMix Engine is newer than the one supported by this version of CodeMix or another CodeMix. "
						+ "Please apply an update to your CodeMix plug-in to avoid possible incompatibility issues.";
				showMessage(message);
			});
		}
	}

	public static void showMessage(String message) {
		CodeUI.getDefault().log(message, IStatus.INFO);

		// The id "incompatible.engine" is also the key passed to updateNotice below.
		Notice incompatibleEngine = new Notice("incompatible.engine", 150, message) {

			@Override
			public boolean perform() {
				return false;
			}

			@Override
			public ImageDescriptor getIconDescriptor() {
				IconDefinition def = new StandardIconDefinition();
				// The icon is rebuilt on each call: a 14x14 exclamation triangle colored red with
				// a white fill.
				def.getIcon().setIcon(WebIcon.lookupByID("fontawesome:exclamation-triangle", false));
				def.getIcon().setColor(IconColor.red);
				def.getIcon().setFill(IconColor.white);
				def.setSize(new XY(14f, 14f));
				return new IconImageDescriptor(def);
			}

			public void displayed() {
			}

			public IPopupContent createPopupContentProvider() {
				return null;
			}

			public NoticePopupMode getMode() {
				return NoticePopupMode.NONE;
			}
		};

		UIJob job = new UIJob("Delayed notice") {

			// This is an instance field, so it keeps its value across reschedules of the same job
			// and the extra wait happens only once.
			private boolean extraSleep = true;

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// Example: if the shell is already visible at the first run, the notice is posted
				// about 2500 + 5000 = 7500 ms after showMessage. Each run that finds no window or
				// a hidden shell adds a 500 ms poll before that.
				if (PlatformUI.getWorkbench() != null && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
					Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
					if (shell == null || !shell.isVisible()) {
						schedule(500);
						return Status.OK_STATUS;
					}

					// wait once more after the shell became visible
					if (extraSleep) {
						extraSleep = false;
						schedule(5000);
						return Status.OK_STATUS;
					}

					try {
						NoticeService.getInstance().updateNotice(incompatibleEngine.getId(), incompatibleEngine);
					} catch (IllegalAccessException e) {
					}

					return Status.OK_STATUS;
				} else {
					schedule(500);
					return Status.OK_STATUS;
				}
			}
		};
		// System jobs are kept out of the progress views.
		job.setSystem(true);
		job.schedule(2500);
		return;
	}
}
