package com.privavik.eclipse.codetogether.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.Test;

/** Ignore-file lines turned into the patterns that keep files out of a session. */
public class GlobToRegexTest {

	private static boolean matches(String glob, String path) {
		return GlobToRegex.toRegexPattern(glob, true).matcher(path).matches();
	}

	@Test
	public void nameWithoutSlashMatchesInAnyFolder() {
		assertTrue(matches("*.class", "A.class"));
		assertTrue(matches("*.class", "bin/p/A.class"));
		assertFalse(matches("*.class", "A.java"));
	}

	@Test
	public void singleStarStaysInOneFolderAndDoubleStarSpansFolders() {
		assertTrue(matches("src/*.java", "src/A.java"));
		assertFalse(matches("src/*.java", "src/p/A.java"));
		assertTrue(matches("src/**/A.java", "src/p/q/A.java"));
		assertTrue(matches("src/**/A.java", "src/A.java"));
	}

	@Test
	public void anchoredFolderCoversWhatIsBelowIt() {
		assertTrue(matches("/target/", "target/classes/A.class"));
		assertFalse(matches("/target/", "sub/target/A.class"));
	}

	@Test
	public void classesAndCase() {
		assertTrue(matches("file[0-9].txt", "file3.txt"));
		assertFalse(matches("file[!0-9].txt", "file3.txt"));
		assertFalse(matches("README", "readme"));
		Pattern insensitive = GlobToRegex.toRegexPattern("README", false);
		assertTrue(insensitive.matcher("readme").matches());
	}
}
