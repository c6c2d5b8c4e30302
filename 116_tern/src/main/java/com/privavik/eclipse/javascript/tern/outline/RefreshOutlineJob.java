package com.privavik.eclipse.javascript.tern.outline;

import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.navigator.CommonViewer;

import tern.eclipse.ide.ui.views.IOutlineProvider;
import tern.server.protocol.outline.IJSNode;
import tern.server.protocol.outline.TernOutlineQuery;

/**
 * The input of the outline page's viewer: asks Tern for the outline of the page's file in the background and shows it
 * when it is there. While it is computed the viewer shows a "computing" node; when Tern gives no outline, an
 * "unavailable" node.
 */
public class RefreshOutlineJob extends Job implements IOutlineProvider {

	/** Edits that follow each other within this delay give one request. */
	private static final long DELAY = 500L;

	private final CommonViewer viewer;
	private final TernFileContext context;
	private volatile State state = State.Computing;
	private volatile IJSNode root;

	public RefreshOutlineJob(CommonViewer viewer, TernFileContext context) {
		super("Computing outline");
		this.viewer = viewer;
		this.context = context;
		setSystem(true);
	}

	/** Computes the outline again (after the delay, once for several calls). */
	public void refreshOutline() {
		cancel();
		schedule(DELAY);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		state = State.Computing;
		refreshViewer();
		if (!context.isValid()) {
			root = null;
			state = State.Unavailable;
		} else {
			JSOutlineCollector collector = new JSOutlineCollector(context.getProject());
			try {
				context.getProject().request(new TernOutlineQuery(context.getFullFileName()), context.getFile(), collector);
				root = collector.getRoot();
				state = State.Done;
			} catch (Exception e) {
				// no server, or it could not outline the file
				root = null;
				state = State.Unavailable;
			}
		}
		if (monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		refreshViewer();
		return Status.OK_STATUS;
	}

	private void refreshViewer() {
		Control control = viewer.getControl();
		if (control != null && !control.isDisposed()) {
			control.getDisplay().asyncExec(() -> {
				if (!control.isDisposed()) {
					viewer.refresh();
				}
			});
		}
	}

	public State getOutlineState() {
		return state;
	}

	public IJSNode getRoot() {
		return root;
	}
}
