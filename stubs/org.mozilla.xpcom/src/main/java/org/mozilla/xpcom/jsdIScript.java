// Stand-in for the XPCOM interface jsdIScript of the Mozilla embedding (JavaXPCOM; served by no registry): called members only.
package org.mozilla.xpcom;

public interface jsdIScript extends nsISupports {

	String getFileName();

	String getFunctionName();

	long getBaseLineNumber();

	long getLineExtent();

	long getTag();

	boolean getIsValid();

	void clearAllBreakpoints();

	boolean isLineExecutable(long line, long pcmap);

	long lineToPc(long line, long pcmap);

	void setBreakpoint(long pc);

	void clearBreakpoint(long pc);
}
