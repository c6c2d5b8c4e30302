/* Stand-in for the TestNG IDE integration plug-in, which no registry serves: what is known of one run test method. */
package org.testng.eclipse.ui;

public class RunInfo {
	private final String className;
	private final String methodName;
	private final String parametersDisplay;
	private final long time;
	private final String stackTrace;

	public RunInfo(String className, String methodName, String parametersDisplay, long time, String stackTrace) {
		this.className = className;
		this.methodName = methodName;
		this.parametersDisplay = parametersDisplay;
		this.time = time;
		this.stackTrace = stackTrace;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}

	/** The parameters as shown, wrapped in brackets, or null. */
	public String getParametersDisplay() {
		return parametersDisplay;
	}

	/** Milliseconds the method ran. */
	public long getTime() {
		return time;
	}

	/** Null unless the method failed. */
	public String getStackTrace() {
		return stackTrace;
	}
}
