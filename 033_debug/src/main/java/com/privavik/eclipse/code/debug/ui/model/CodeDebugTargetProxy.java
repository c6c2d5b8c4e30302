package com.privavik.eclipse.code.debug.ui.model;

import com.privavik.eclipse.code.debug.model.CodeDebugTarget;

import org.eclipse.debug.internal.ui.viewers.update.DebugEventHandler;
import org.eclipse.debug.internal.ui.viewers.update.DebugTargetProxy;

/**
 * Debug view proxy of a code debug target: target events go through CodeDebugTargetEventHandler,
 * thread events through the platform's default handlers.
 */
@SuppressWarnings("restriction")
public class CodeDebugTargetProxy extends DebugTargetProxy {

	public CodeDebugTargetProxy(CodeDebugTarget target) {
		super(target);
	}

	@Override
	protected DebugEventHandler[] createEventHandlers() {
		DebugEventHandler[] defaults = super.createEventHandlers();
		DebugEventHandler[] handlers = new DebugEventHandler[defaults.length];
		handlers[0] = new CodeDebugTargetEventHandler(this);
		System.arraycopy(defaults, 1, handlers, 1, defaults.length - 1);
		return handlers;
	}
}
