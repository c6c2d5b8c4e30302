/*
 * Presents one scope of a stack frame as a variable whose value lazily loads its child variables
 * from the debug service. setScopeHandle installs a new handle and marks the value for reload. The
 * next getVariables call sends an asynchronous request and returns the current array at once, and
 * the reply replaces that array while reusing CodeVariable objects by name. The top scope loads
 * eagerly on its first handle and announces its first completed load with a client-request event
 * on the scope.
 */
package com.privavik.eclipse.code.debug.model;

import com.privavik.eclipse.code.core.engine.model.ExpressionHandle;
import com.privavik.eclipse.code.core.engine.model.ScopeHandle;
import com.privavik.eclipse.code.debug.CodeDebug;
import com.privavik.eclipse.code.debug.CodeDebugService;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

public class CodeScope extends CodeDebugElement implements IVariable {

	/**
	 * Inner class so that it reads and writes the outer scope's handle, reload flag and
	 * initialization state directly.
	 */
	private final class CodeScopeValue extends CodeDebugElement implements IValue {

		private CodeVariable[] variables = new CodeVariable[0];
		private Map<String, CodeVariable> variablesCache = new HashMap<>();

		public CodeScopeValue(IDebugTarget target) {
			super(target);
		}

		@Override
		public String getReferenceTypeName() throws DebugException {
			return null;
		}

		@Override
		public String getValueString() throws DebugException {
			return null;
		}

		@Override
		public boolean isAllocated() throws DebugException {
			return false;
		}

		@Override
		public synchronized IVariable[] getVariables() throws DebugException {
			// Loads at most once per setScopeHandle unless the request fails. The flag is cleared before the asynchronous
			// request, and the caller gets the current array at once. Results arrive later and
			// fire a CONTENT change.
			if (reloadVariables) {
				reloadVariables = false;
				CodeDebugService.getService().getExpressionHandles(scopeHandle).thenAccept(variableHandles -> {
					CodeVariable[] merged = new CodeVariable[variableHandles.size()];
					Map<String, CodeVariable> newVariablesCache = new HashMap<>();
					for (int i = 0; i < variableHandles.size(); i++) {
						ExpressionHandle incomingHandle = variableHandles.get(i);

						// Reuse by name keeps the same CodeVariable for a name across reloads; if
						// the reply holds a name twice, the new cache keeps the later entry.
						if (variablesCache.containsKey(incomingHandle.getName())) {
							CodeVariable existingVariable = variablesCache.get(incomingHandle.getName());
							existingVariable.setExpressionHandle(incomingHandle);
							merged[i] = existingVariable;
							newVariablesCache.put(incomingHandle.getName(), existingVariable);
						} else {
							CodeVariable newVariable = new CodeVariable(getDebugTarget());
							newVariable.setExpressionHandle(incomingHandle);
							merged[i] = newVariable;
							newVariablesCache.put(incomingHandle.getName(), newVariable);
						}
					}
					variables = merged;
					variablesCache = newVariablesCache;
					fireChangeEvent(DebugEvent.CONTENT);
					// Only the first completed load of the top scope fires this event, and it
					// fires on the scope itself, not on the value.
					if (isTopScope && !initialized) {
						initialized = true;
						fireEvent(new DebugEvent(CodeScope.this, DebugEvent.CLIENT_REQUEST));
					}
				}).exceptionally(error -> {
					// Locks the value object, the same monitor as getVariables, so the flag is
					// restored without racing a concurrent call; the next getVariables then
					// retries.
					synchronized (CodeScopeValue.this) {
						reloadVariables = true;
					}
					CodeDebug.getDefault().log(new DebugException(new Status(IStatus.ERROR,
							DebugPlugin.getUniqueIdentifier(), DebugException.REQUEST_FAILED,
							"Could not load scope variables", error)));
					return null;
				});
			}
			return variables;
		}

		@Override
		public boolean hasVariables() throws DebugException {
			// Answers from the handle, so it can be true before any variable is loaded.
			return scopeHandle.hasChildren();
		}

	}

	private ScopeHandle scopeHandle;
	private CodeScopeValue value;
	/**
	 * Shared with the inner value: true means the next getVariables issues a request.
	 */
	private boolean reloadVariables = true;
	/**
	 * Becomes true after the top scope's first successful load; it then stops both the eager load
	 * in setScopeHandle and the repeated client-request event.
	 */
	private boolean initialized = false;
	private boolean isTopScope;

	public CodeScope(IDebugTarget target, boolean isTopScope) {
		super(target);
		this.value = new CodeScopeValue(target);
		this.isTopScope = isTopScope;
	}

	@Override
	public void setValue(String expression) throws DebugException {
		// Not supported for scopes.
	}

	@Override
	public void setValue(IValue value) throws DebugException {
		// Not supported for scopes.
	}

	@Override
	public boolean supportsValueModification() {
		return false;
	}

	@Override
	public boolean verifyValue(String expression) throws DebugException {
		return false;
	}

	@Override
	public boolean verifyValue(IValue value) throws DebugException {
		return false;
	}

	@Override
	public IValue getValue() throws DebugException {
		return value;
	}

	@Override
	public String getName() throws DebugException {
		// Requires setScopeHandle to have run, since the name comes from the handle.
		return scopeHandle.getName();
	}

	@Override
	public String getReferenceTypeName() throws DebugException {
		return null;
	}

	@Override
	public boolean hasValueChanged() throws DebugException {
		return false;
	}

	/**
	 * Package visible methods *
	 */

	ScopeHandle getScopeHandle() {
		return scopeHandle;
	}

	void setScopeHandle(ScopeHandle scopeHandle) {
		this.scopeHandle = scopeHandle;
		// When the handle reports children but nothing is loaded yet, a single CodeMockVariable is
		// shown as the content until the real variables arrive.
		if (scopeHandle.hasChildren() && value.variables.length == 0) {
			value.variables = new CodeVariable[] { new CodeMockVariable(getDebugTarget()) };
		}
		reloadVariables = true;
		if (isTopScope && !initialized) {
			try {
				value.getVariables(); // Load variables now.
			} catch (DebugException exception) {
				CodeDebug.getDefault().log(exception);
			}
		}
	}

}
