package com.privavik.eclipse.code.debug.ui.model;

import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.internal.ui.viewers.update.DebugEventHandler;
import org.eclipse.debug.internal.ui.viewers.update.DefaultVariableViewModelProxy;

/**
 * Variables view proxy of a stack frame whose events go through CodeVariableViewEventHandler.
 */
@SuppressWarnings("restriction")
public class CodeVariableViewModelProxy extends DefaultVariableViewModelProxy {

	private final IStackFrame frame;

	public CodeVariableViewModelProxy(IStackFrame frame) {
		super(frame);
		this.frame = frame;
	}

	@Override
	protected DebugEventHandler[] createEventHandlers() {
		return new DebugEventHandler[] { new CodeVariableViewEventHandler(this, frame) };
	}
}
