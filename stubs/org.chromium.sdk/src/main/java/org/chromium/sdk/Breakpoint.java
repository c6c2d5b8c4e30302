// Stand-in for the Chromium debugger SDK (org.chromium.sdk), which no registry serves: the protocol client
// is not rebuilt; only the types and members that the parts call.
package org.chromium.sdk;

/** A breakpoint set in the VM. */
public interface Breakpoint {

	RelayOk clear(JavascriptVm.BreakpointCallback callback, SyncCallback syncCallback);

	/** What a breakpoint is set on. */
	abstract class Target {
		private Target() {
		}

		public static class ScriptName extends Target {
			private final String name;

			public ScriptName(String name) {
				this.name = name;
			}

			public String getName() {
				return name;
			}
		}

		public static class ScriptId extends Target {
			private final Object id;

			public ScriptId(Object id) {
				this.id = id;
			}

			public Object getId() {
				return id;
			}
		}

		/** Scripts whose URL matches a JavaScript regular expression. */
		public static class RegExp extends Target {
			private final String regExp;

			public RegExp(String regExp) {
				this.regExp = regExp;
			}

			public String getRegExp() {
				return regExp;
			}
		}
	}
}
