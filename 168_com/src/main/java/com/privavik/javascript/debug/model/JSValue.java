/*
 * Wraps a jsdIValue for the Eclipse variables view. The type name, the display string and whether
 * any properties exist are read once in the constructor, and the getters return those snapshots.
 * The child JSVariable array is built on the first getVariables call and reused afterwards.
 */
package com.privavik.javascript.debug.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.mozilla.xpcom.jsdIProperty;
import org.mozilla.xpcom.jsdIValue;

public class JSValue extends JSDebugElement implements IValue {
	private final jsdIValue value;
	private JSVariable[] variables;
	private String typeName;
	private String valueString;
	private boolean hasVariables;

	public JSValue(JSDebugTarget debugTarget, jsdIValue value) {
		super(debugTarget);
		this.value = value;
		this.typeName= getTypeName(value);
		// A snapshot: it is not refreshed if properties are added later.
		hasVariables = value.getPropertyCount() > 0;
		valueString = value.getStringValue();
	}
	
	public String getReferenceTypeName() throws DebugException {
		return typeName;
	}
	
	public String getValueString() throws DebugException {
		return valueString;
	}
	
	public boolean isAllocated() throws DebugException {
		if (value != null)
			return true;
		return false;
	}
	
	public IVariable[] getVariables() throws DebugException {
		// Built once; later calls return the same array even if the value's properties have
		// changed.
		if (variables == null) {
			syncCommunicate(new Runnable () {
				public void run() {
					int count = value.getPropertyCount();
					if (count > 0) {
						List children = new ArrayList();
						List properties = getProperties(value);
						for (Iterator i = properties.iterator(); i.hasNext(); ) {
							jsdIProperty property = (jsdIProperty) i.next();
							JSVariable var = new JSVariable(getJSDebugTarget(), property);
							children.add(var);
						} 
						variables = (JSVariable[]) children.toArray(new JSVariable [children.size()]);
					} else {
						// An empty array rather than null, so later calls see it as built and skip
						// the engine.
						variables = new JSVariable[0];
					}
				}
			});
		}
		return variables;
	}
	
	public boolean hasVariables() throws DebugException {
		return hasVariables;
	}
}
