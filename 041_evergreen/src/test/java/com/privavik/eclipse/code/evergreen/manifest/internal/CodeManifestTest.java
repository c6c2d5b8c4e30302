package com.privavik.eclipse.code.evergreen.manifest.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;

/**
 * The release manifest as the update check reads it: its roots, and the sections whose absence the
 * check treats as an error.
 */
public class CodeManifestTest {

	private static CodeManifest parse(String json) throws Exception {
		return new CodeManifest((JSONObject) new JSONParser().parse(json));
	}

	@Test
	public void aReleaseManifestGivesItsSiteReleaseIntervalAndRootsInOrder() throws Exception {
		CodeManifest manifest = parse("{\"updates\": {\"repository-url\": \"http://127.0.0.1/site/\","
				+ " \"release-version\": \"2.1.0\", \"check-interval\": 3600000, \"notify-updated\": 5,"
				+ " \"eclipse-version\": \"[4.30,5.0)\","
				+ " \"eclipse-roots\": [{\"id\": \"a.feature.group\", \"version\": \"2.1.0\"}, {\"id\": \"b\", \"version\": \"1.0.0\"}],"
				+ " \"binary-roots\": [{\"id\": \"engine\", \"version\": \"3.0.0\"}]}}");
		Updates updates = manifest.getUpdates();
		assertEquals("http://127.0.0.1/site/", updates.getRepositoryUrl());
		assertEquals("2.1.0", updates.getReleaseVersion());
		assertEquals(3600000L, updates.getCheckInterval());
		assertEquals("[4.30,5.0)", updates.getEclipseVersion());
		assertEquals(2, updates.getEclipseRoots().size());
		assertEquals("a.feature.group", updates.getEclipseRoots().get(0).getId());
		assertEquals("1.0.0", updates.getEclipseRoots().get(1).getVersion());
		assertEquals("engine", updates.getBinaryRoots().get(0).getId());
	}

	@Test
	public void aManifestWithoutUpdatesHasNoneAndMissingRootListsAreEmpty() throws Exception {
		assertNull(parse("{\"news\": []}").getUpdates());
		Updates updates = parse("{\"updates\": {\"release-version\": \"1.0.0\", \"check-interval\": 1,"
				+ " \"notify-updated\": 0}}").getUpdates();
		assertTrue(updates.getEclipseRoots().isEmpty());
		assertTrue(updates.getBinaryRoots().isEmpty());
		assertNull(updates.getEclipseVersion());
	}

	@Test(expected = NullPointerException.class)
	public void anUpdatesSectionWithoutItsCheckIntervalIsRejected() throws Exception {
		parse("{\"updates\": {\"release-version\": \"1.0.0\", \"notify-updated\": 0}}");
	}

	@Test
	public void theShippedManifestParses() throws Exception {
		try (java.io.Reader in = new java.io.FileReader("041_evergreen/data/manifest.json")) {
			Updates updates = new CodeManifest((JSONObject) new JSONParser().parse(in)).getUpdates();
			assertEquals("1.0.0", updates.getReleaseVersion());
		}
	}
}
