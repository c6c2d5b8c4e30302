/*
 * Exposes an expression handle from the debug service as an Eclipse debug variable whose value
 * loads its children lazily. The variable and its inner value share the current handle and the
 * reload flag. setExpressionHandle swaps the handle, notes whether the value string changed and
 * marks the children stale. The next getVariables call then asks the service for child handles
 * asynchronously. When they arrive, children with known names are reused, new ones are created,
 * and a CONTENT change event is fired. Editing a value marks every stack frame dirty before the
 * new value is sent to the service.
 */
package com.privavik.eclipse.code.debug.model;

import com.privavik.eclipse.code.core.engine.model.ExpressionHandle;
import com.privavik.eclipse.code.debug.CodeDebug;
import com.privavik.eclipse.code.debug.CodeDebugService;
import com.privavik.eclipse.notifications.IMessageCommand;
import com.privavik.eclipse.notifications.NotificationManager;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

/**
 * A variable.  Descendants start out as placeholders
 * and their values are loaded lazily.
 *
 */
public class CodeVariable extends CodeDebugElement implements IVariable {

	private final class CodeVariableValue extends CodeDebugElement implements IValue {

		/**
		 * Children as last published; this starts empty and may hold one placeholder until the
		 * first load completes.
		 */
		private IVariable variables[] = new IVariable[0];
		/**
		 * Children by name from the last load, used to keep the same variable objects across
		 * reloads.
		 */
		private Map<String, CodeVariable> variablesCache = new HashMap<>();

		public CodeVariableValue(IDebugTarget debugTarget) {
			super(debugTarget);
		}

		@Override
		public String getReferenceTypeName() throws DebugException {
			return null;
		}

		@Override
		public String getValueString() throws DebugException {
			return expressionHandle.getValue();
		}

		@Override
		public boolean isAllocated() throws DebugException {
			return false;
		}

		@Override
		public synchronized IVariable[] getVariables() throws DebugException {
			// Only the first call after a handle change starts a fetch, because the flag is
			// cleared before the asynchronous request goes out. This call still returns the
			// previous array, and the loaded children replace it later.
			if(reloadVariables) {
				reloadVariables = false;
				CodeDebugService.getService().getExpressionHandles(expressionHandle)
					.thenAccept(variableHandles -> {
						reloadVariables(variableHandles);
				});
			}
			return variables;
		}

		@Override
		public boolean hasVariables() throws DebugException {
			return expressionHandle.hasChildren();
		}

		private void reloadVariables(List<ExpressionHandle> variableHandles) {
			CodeVariable newVariables[] = new CodeVariable[variableHandles.size()];
			Map<String, CodeVariable> newVariablesCache = new HashMap<>();

			for(int i = 0; i < variableHandles.size(); i++) {
				ExpressionHandle variableHandle = variableHandles.get(i);

				// A child whose name was in the last load keeps its object and gets the new
				// handle, so its hasValueChanged reflects the difference; names absent from this
				// load are dropped.
				if(variablesCache.containsKey(variableHandle.getName())) {
					CodeVariable oldVariable = variablesCache.get(variableHandle.getName());
					oldVariable.setExpressionHandle(variableHandle);	// Updating VARIABLE with new HANDLE

					newVariables[i] = oldVariable;
					newVariablesCache.put(variableHandle.getName(), oldVariable);
				} else {
					CodeVariable newVariable = new CodeVariable(getDebugTarget());
					newVariable.setExpressionHandle(variableHandle);
					newVariables[i] = newVariable;
					newVariablesCache.put(variableHandle.getName(), newVariable);
				}
			}

			variables = newVariables;
			variablesCache = newVariablesCache;

			// The event is fired on the outer variable, which owns this value.
			CodeVariable.this.fireChangeEvent(DebugEvent.CONTENT);
		}
	}

	private final CodeVariableValue value;
	private ExpressionHandle expressionHandle;
	/**
	 * True whenever the children may not match the current handle; setExpressionHandle sets it and
	 * getVariables clears it.
	 */
	private boolean reloadVariables = true;
	private boolean hasValueChanged = false;

	public CodeVariable(IDebugTarget debugTarget) {
		super(debugTarget);

		this.value = new CodeVariableValue(debugTarget);
	}

	@Override
	public IValue getValue() throws DebugException {
		return value;
	}

	@Override
	public String getName() throws DebugException {
		return expressionHandle.getName();
	}

	@Override
	public String getReferenceTypeName() throws DebugException {
		return null;
	}

	@Override
	public boolean hasValueChanged() throws DebugException {
		return hasValueChanged;
	}

	@Override
	public void setValue(String expression) throws DebugException {
		// All stack frames have to refetch their contents after the change
		try {
			for(IThread thread : getDebugTarget().getThreads()) {
				for(IStackFrame stackFrame : thread.getStackFrames()) {
					((CodeStackFrame)stackFrame).markDirty();
				}
			}
		} catch (DebugException e) {
			CodeDebug.getDefault().log(e);
		}

		// The change is sent even if marking frames failed. The future completes with null or an
		// empty string on success, and any other text is shown in a notification. The doubled
		// quotes in the pattern print as single quotes around the name.
		CodeDebugService.getService().setExpressionValue(expressionHandle, expression)
			.thenAccept(errorMessage -> {
				if(errorMessage == null || errorMessage.isEmpty())
					return;

				NotificationManager.getInstance().show(3, null, MessageFormat.format("Cannot change value of ''{0}'' variable.\n\n{1}", expressionHandle.getName(), errorMessage), new IMessageCommand[0]);
		});
	}

	@Override
	public void setValue(IValue value) throws DebugException {
	}

	@Override
	public boolean supportsValueModification() {
		CodeDebugTarget debugTarget = (CodeDebugTarget)getDebugTarget();

		return debugTarget.isSupportingSetVariable();
	}

	@Override
	public boolean verifyValue(String expression) throws DebugException {
		return true;
	}

	@Override
	public boolean verifyValue(IValue value) throws DebugException {
		return false;
	}

	ExpressionHandle getExpressionHandle() {
		return expressionHandle;
	}

	void setExpressionHandle(ExpressionHandle expressionHandle) {
		if(this.expressionHandle != null) {
			// Only a replacement is compared, so the first handle leaves the flag false; the flag
			// is recomputed on every call, not accumulated.
			hasValueChanged = !this.expressionHandle.getValue().equals(expressionHandle.getValue());
		}

		this.expressionHandle = expressionHandle;

		// A handle with children but nothing loaded yet gets one placeholder child, so
		// getVariables returns a non-empty array before the real children load.
		if(expressionHandle.hasChildren() && value.variables.length == 0) {
			value.variables = new CodeVariable[] { new CodeMockVariable(getDebugTarget()) };
		}

		reloadVariables = true;
	}
}
