package com.privavik.eclipse.javascript.debug.core.internal.patches;

import java.util.Iterator;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Removes the "synchronized" modifier from the breakpointChanged method, which
 * causes a deadlock.
 */
public class JavaScriptDebugTargetDeadlockFix extends AbstractPatch {
	@Override
	protected void weave( ClassNode wovenClass ) {
		for( Iterator it = wovenClass.methods.iterator(); it.hasNext(); ) {
			MethodNode mn = (MethodNode) it.next();
			if( mn.name.equals( "breakpointChanged" ) ) {
				// remove the "synchronized" access flag
				mn.access = mn.access & ~ACC_SYNCHRONIZED;
				// The loop stops at the first match, so any further overload named
				// breakpointChanged keeps its synchronized flag.
				break;
			}
		}
	}
}
