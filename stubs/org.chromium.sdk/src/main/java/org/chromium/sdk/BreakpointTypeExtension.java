// Stand-in for the Chromium debugger SDK (org.chromium.sdk), which no registry serves: the protocol client
// is not rebuilt; only the types and members that the parts call.
package org.chromium.sdk;

public interface BreakpointTypeExtension {
	ScriptRegExpSupport getScriptRegExpSupport();

	interface ScriptRegExpSupport {
		Breakpoint.Target createTarget(String regExp);
	}
}
