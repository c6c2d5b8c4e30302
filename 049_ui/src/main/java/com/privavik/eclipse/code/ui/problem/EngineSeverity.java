/*
 * Translates the engine's numeric severities 1, 2, 4 and 8 to Eclipse marker severities and back.
 * HINT and INFO both map to SEVERITY_INFO.
 */
package com.privavik.eclipse.code.ui.problem;

import com.privavik.eclipse.code.core.engine.model.ProblemMarker;

import org.eclipse.core.resources.IMarker;

public enum EngineSeverity {

	HINT(1, IMarker.SEVERITY_INFO), INFO(2, IMarker.SEVERITY_INFO), WARNING (4, IMarker.SEVERITY_WARNING), ERROR(8, IMarker.SEVERITY_ERROR);
	
	private int engineSeverity;
	private int eclipseSeverity;
	
	EngineSeverity(int severity, int eclipseSeverity) {
		this.engineSeverity = severity;
		this.eclipseSeverity = eclipseSeverity;
	}
	
	public int getSeverity() {
		return eclipseSeverity;
	}
	
	/**
	 * An engine severity outside 1, 2, 4 and 8 is treated as ERROR.
	 */
	public static EngineSeverity get(ProblemMarker marker) {
		int severity = marker.getSeverity();
		for (EngineSeverity severityValue : values()) {
			if (severityValue.engineSeverity == severity) {
				return severityValue;
			}
		}
		return ERROR;
	}
	
	/**
	 * The first match in declaration order wins, so SEVERITY_INFO gives HINT's 1 rather than
	 * INFO's 2. Unknown values give 0.
	 */
	public static int getEngineSeverity(int severity) {
		for (EngineSeverity severityValue : values()) {
			if (severityValue.eclipseSeverity == severity) {
				return severityValue.engineSeverity;
			}
		}
		return 0;
	}
	
}
