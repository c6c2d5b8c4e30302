package com.privavik.javascript.debug.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;
import org.mozilla.xpcom.jsdIScript;
import org.mozilla.xpcom.jsdIStackFrame;

/**
 * The rules the debugger's stepping and breakpoints rest on: when a step ends (by line and stack
 * depth), which lines of a script take a breakpoint, and how function scripts sort under their page.
 */
public class JSSteppingAndScriptRulesTest {

	/** A debugger frame on the given line, called from the given frame (null: the outermost). */
	static jsdIStackFrame frame(long line, jsdIStackFrame caller) {
		return (jsdIStackFrame) Proxy.newProxyInstance(jsdIStackFrame.class.getClassLoader(), new Class<?>[] { jsdIStackFrame.class },
				(p, m, a) -> m.getName().equals("getLine") ? Long.valueOf(line) : m.getName().equals("getCallingFrame") ? caller : null);
	}

	/** A debugger script of the given lines that says line 12 holds no code. */
	static jsdIScript script(long base, long extent, String function) {
		return (jsdIScript) Proxy.newProxyInstance(jsdIScript.class.getClassLoader(), new Class<?>[] { jsdIScript.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getBaseLineNumber": return Long.valueOf(base);
			case "getLineExtent": return Long.valueOf(extent);
			case "isLineExecutable": return Boolean.valueOf(((Number) a[0]).longValue() != 12);
			case "getFunctionName": return function;
			default: return null;
			}
		});
	}

	@Test
	public void stepOverEndsOnANewLineAtTheSameDepthOrInTheCaller() {
		JSDebugTargetState.SteppingState over = (JSDebugTargetState.SteppingState) JSDebugTargetState.STEPPING_OVER;
		jsdIStackFrame caller = frame(5, null);
		// the step began on line 10 at depth 2
		assertFalse(over.canSuspend(frame(10, caller), 10, 2));
		assertTrue(over.canSuspend(frame(11, caller), 10, 2));
		assertFalse("inside a called function", over.canSuspend(frame(1, frame(11, caller)), 10, 2));
		assertTrue("returned to the caller", over.canSuspend(frame(6, null), 10, 2));
	}

	@Test
	public void stepIntoEndsOnAnyNewLineOrDepthAndStepReturnOnlyInTheCaller() {
		JSDebugTargetState.SteppingState into = (JSDebugTargetState.SteppingState) JSDebugTargetState.STEPPING_INTO;
		JSDebugTargetState.SteppingState ret = (JSDebugTargetState.SteppingState) JSDebugTargetState.STEPPING_RETURN;
		jsdIStackFrame caller = frame(5, null);
		assertFalse(into.canSuspend(frame(10, caller), 10, 2));
		assertTrue(into.canSuspend(frame(10, frame(10, caller)), 10, 2));
		assertFalse(ret.canSuspend(frame(11, caller), 10, 2));
		assertTrue(ret.canSuspend(frame(6, null), 10, 2));
	}

	@Test
	public void breakpointsGoOnTheScriptsExecutableLinesOnly() {
		JSScript script = new JSScript(null, script(10, 5, "f"), null);
		assertTrue("the first line always counts", script.isLineExecutable(10));
		assertTrue(script.isLineExecutable(15));
		assertFalse("no code on this line", script.isLineExecutable(12));
		assertFalse(script.isLineExecutable(9));
		assertFalse(script.isLineExecutable(16));
	}

	@Test
	public void functionScriptsSortByTheirFirstLineUnderTheirPage() {
		JSTopLevelScript page = new JSTopLevelScript(null, script(1, 100, ""));
		JSScript late = new JSScript(null, script(40, 3, "late"), page);
		JSScript early = new JSScript(null, script(8, 3, "early"), page);
		page.addChild(late);
		page.addChild(early);
		List<?> children = page.getChildren();
		assertEquals(2, children.size());
		assertEquals(early, children.get(0));
		assertEquals(late, children.get(1));
		page.removeChild(early);
		assertEquals(1, page.getChildren().size());
	}
}
