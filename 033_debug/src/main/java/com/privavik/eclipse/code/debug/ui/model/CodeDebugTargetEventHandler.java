/*
 * Turns debug events whose source is a debug target into model deltas for the Debug view tree. The
 * base handler sends each event to a handle method by its kind, and each method builds a delta
 * rooted at the launch manager that passes through the target's launch and sets the flags for that
 * event on the target node. On creation the target is also expanded and its first thread is
 * revealed and selected.
 */
package com.privavik.eclipse.code.debug.ui.model;

import com.privavik.eclipse.code.debug.CodeDebug;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ModelDelta;
import org.eclipse.debug.internal.ui.viewers.provisional.AbstractModelProxy;
import org.eclipse.debug.internal.ui.viewers.update.DebugEventHandler;

public class CodeDebugTargetEventHandler extends DebugEventHandler {

	/**
	 * Constructs an event handler on the given model proxy.
	 * 
	 * @param proxy
	 */
	public CodeDebugTargetEventHandler(AbstractModelProxy proxy) {
		super(proxy);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.internal.ui.viewers.update.DebugEventHandler#
	 * handlesEvent(org.eclipse.debug.core.DebugEvent)
	 */
	protected boolean handlesEvent(DebugEvent event) {
		return event.getSource() instanceof IDebugTarget;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.internal.ui.viewers.update.DebugEventHandler#
	 * handleChange(org.eclipse.debug.core.DebugEvent)
	 */
	protected void handleChange(DebugEvent event) {
		// STATE is always set; CONTENT is added only when the detail is exactly CONTENT, e.g.
		// detail CONTENT gives STATE|CONTENT while detail STATE gives STATE alone.
		int flag = IModelDelta.STATE;
		if (event.getDetail() == DebugEvent.CONTENT) {
			flag |= IModelDelta.CONTENT;
		}
		fireDelta((IDebugTarget) event.getSource(), flag);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.internal.ui.viewers.update.DebugEventHandler#
	 * handleCreate(org.eclipse.debug.core.DebugEvent)
	 */
	protected void handleCreate(DebugEvent event) {
		// The parent nodes carry NO_CHANGE so that only the target and its thread are updated; the
		// path launch manager, then launch, then target matches the view's tree.
		ModelDelta root = new ModelDelta(
				DebugPlugin.getDefault().getLaunchManager(),
				IModelDelta.NO_CHANGE);
		IDebugTarget target = (IDebugTarget) event.getSource();
		ModelDelta delta = root.addNode(target.getLaunch(), IModelDelta.NO_CHANGE);
		try {
			if (target.hasThreads()) {
				IThread[] threads = target.getThreads();
				// With an empty thread list no delta is fired at all, since there is no thread to
				// select.
				if (threads.length == 0) {
					return;
				}
				// Index 0 and the child count let the viewer expand the target without asking for
				// its children; the first thread is then revealed and selected.
				delta = delta.addNode(target, 0, IModelDelta.EXPAND
						| IModelDelta.CONTENT,
						threads.length);
				delta = delta.addNode(target.getThreads()[0], IModelDelta.REVEAL
						| IModelDelta.SELECT);
			}
		}
		catch (DebugException e) {
			// On failure the root is still fired with whatever nodes were added before the
			// exception.
			CodeDebug.getDefault().log(e);
		}
		fireDelta(root);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.internal.ui.viewers.update.DebugEventHandler#
	 * handleResume(org.eclipse.debug.core.DebugEvent)
	 */
	protected void handleResume(DebugEvent event) {
		// SELECT moves the view's selection to the target when it resumes.
		fireDelta((IDebugTarget) event.getSource(),
				IModelDelta.CONTENT | IModelDelta.STATE | IModelDelta.SELECT);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.internal.ui.viewers.update.DebugEventHandler#
	 * handleSuspend(org.eclipse.debug.core.DebugEvent)
	 */
	protected void handleSuspend(DebugEvent event) {
		fireDelta((IDebugTarget) event.getSource(), IModelDelta.STATE
				| IModelDelta.CONTENT);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.internal.ui.viewers.update.DebugEventHandler#
	 * handleTerminate(org.eclipse.debug.core.DebugEvent)
	 */
	protected void handleTerminate(DebugEvent event) {
		// UNINSTALL asks the viewer to remove the model proxy installed for the terminated target.
		fireDelta((IDebugTarget) event.getSource(), IModelDelta.CONTENT
				| IModelDelta.STATE
				| IModelDelta.UNINSTALL);
	}

	/**
	 * Fires a delta on the specified debug target with the given flags.
	 * 
	 * @param target
	 * @param flags
	 */
	private void fireDelta(IDebugTarget target, int flags) {
		// Shared by the change, resume, suspend and terminate handlers: one node per level, with
		// flags set only on the target.
		ModelDelta root = new ModelDelta(DebugPlugin.getDefault()
				.getLaunchManager(), IModelDelta.NO_CHANGE);
		ModelDelta delta = root.addNode(target.getLaunch(), IModelDelta.NO_CHANGE);
		delta.addNode(target, flags);
		fireDelta(root);
	}
}
