package com.privavik.eclipse.modernweb.startup.angular;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.FileReader;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

import com.eclipsesource.json.Json;
import com.privavik.eclipse.modernweb.startup.npm.NPMVersionUtil;
import com.privavik.eclipse.modernweb.startup.versions.VersionComparator;

public class VersionRulesTest {

	@Test
	public void theBundledAngularCliListKeepsVersionsFromTheFirstSupportedOne() throws Exception {
		AngularCLIVersionsObtainJob job = new AngularCLIVersionsObtainJob(null);
		try (FileReader in = new FileReader("130_startup/" + job.getBundledCacheFile())) {
			List<String> versions = job.loadVersions(Json.parse(in));
			assertEquals(AngularCLIVersionPropertyProvider.FIRST_SUPPORTED_VER, versions.get(0));
			assertEquals(7, versions.size());
		}
	}

	@Test
	public void versionsSortOldestFirstSoTheNewestIsLast() {
		String[] versions = { "1.10.0", "1.0.0", "1.9.2", "1.0.0-beta.1", "1.0.0-rc.0" };
		Arrays.sort(versions, new VersionComparator());
		assertArrayEquals(new String[] { "1.0.0-beta.1", "1.0.0-rc.0", "1.0.0", "1.9.2", "1.10.0" }, versions);
	}

	@Test
	public void npmListDropsVersionsBelowThreeAndKeepsTheLastTen() {
		String[] versions = new String[14];
		versions[0] = "2.15.1";
		for (int i = 1; i < versions.length; i++) {
			versions[i] = "3." + i + ".0";
		}
		String[] filtered = NPMVersionUtil.getFilteredVersions(versions);
		assertEquals(10, filtered.length);
		assertEquals("3.4.0", filtered[0]);
	}

	@Test
	public void projectNamesFollowAngularCliRules() {
		assertEquals(IStatus.OK, AngularCLIVersionProvider.validateCLIProjectName("my-app2").getSeverity());
		assertEquals(IStatus.ERROR, AngularCLIVersionProvider.validateCLIProjectName("Vendor").getSeverity());
		assertEquals(IStatus.WARNING, AngularCLIVersionProvider.validateCLIProjectName("my-2app").getSeverity());
		assertEquals(IStatus.ERROR, AngularCLIVersionProvider.validateCLIProjectName("").getSeverity());
	}
}
