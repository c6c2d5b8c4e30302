package com.privavik.eclipse.code.core.engine.model;

import java.util.List;
import java.util.Map;

/**
 * The problems the engine found in a file, by collector, and whether validation can start.
 */
public class ValidationResult {
	private Map<String, List<ProblemMarker>> markers;
	private boolean canInitialize;

	public Map<String, List<ProblemMarker>> getMarkers() {
		return markers;
	}

	public boolean isCanInitialize() {
		return canInitialize;
	}
}
