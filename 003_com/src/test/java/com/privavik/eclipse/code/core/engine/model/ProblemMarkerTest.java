package com.privavik.eclipse.code.core.engine.model;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * The problem markers that the engine reports, set against those already on a file.
 */
public class ProblemMarkerTest {

	@Test
	public void markerAlreadyOnTheFileIsNotReportedAgain() {
		// the engine's message ends in a line break; the file's marker holds it trimmed
		List<ProblemMarker> reported = new ArrayList<>(Arrays.asList(
				new ProblemMarker(5, 3, 9, 3, null, 8, "1005", "';' expected.\n", "ts")));
		Set<ProblemMarker> onFile = new HashSet<>(Arrays.asList(
				new ProblemMarker(5, 3, 9, 3, null, 8, "1005", "';' expected.", "")));

		reported.removeAll(onFile);

		assertTrue(reported.isEmpty());
	}
}
