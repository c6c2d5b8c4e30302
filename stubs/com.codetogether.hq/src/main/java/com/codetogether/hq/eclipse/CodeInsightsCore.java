/* Stand-in for the sign-in and system setup client library (sign-in and system setup service), which no registry serves: a plain stand-in that lets the plug-in run; it never signs anyone in. */
package com.codetogether.hq.eclipse;

public final class CodeInsightsCore {
	/** The context shared by every plug-in of the IDE. */
	public static final String GLOBAL_CONTEXT = "global";

	private CodeInsightsCore() {
	}
}
