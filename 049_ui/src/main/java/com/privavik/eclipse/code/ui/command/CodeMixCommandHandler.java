/*
 * Base class for commands that need a running, ready engine; subclasses supply the work in
 * doExecute.
 */
package com.privavik.eclipse.code.ui.command;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.code.vU;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public abstract class CodeMixCommandHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// While the core is disabled, this only tries to start the engine and drops the command
		// instead of queuing it, as it also does while the engine is not ready.
		if (!CodeCore.isEnabled()) {
			CodeUIUtil.startCodeMixEngineIfNecessary();
			return null;
		} else if (!EngineService.getEngine().isReady()) {
			return null;
		}
		
		// doExecute runs inside a lambda handed to vU, so its ExecutionException is logged there
		// rather than reaching the caller, and its return value is discarded.
		vU.AS__11116alk23n42cana(()-> {
			try {
				doExecute(event);
			} catch(ExecutionException e) {
				CodeUI.getDefault().log(e);
			}
		});
		
		return null;
	}
	
	protected abstract Object doExecute(ExecutionEvent event) throws ExecutionException;
}
