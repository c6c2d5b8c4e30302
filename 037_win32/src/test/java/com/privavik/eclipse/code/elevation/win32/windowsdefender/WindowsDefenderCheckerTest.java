package com.privavik.eclipse.code.elevation.win32.windowsdefender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The rules of the Windows Defender check: the product-state bit that tells whether it is active,
 * and the exclusion patterns that decide which paths are already excluded from scanning.
 */
public class WindowsDefenderCheckerTest {

	@Test
	public void theProductStateBitTellsWhetherDefenderIsActive() throws Exception {
		// 397568 = 0x61100 (bit 0x1000 set), 393472 = 0x60100 (not set)
		assertEquals(Boolean.TRUE, productState("displayName  productState\r\nWindows Defender  397568  \r\n"));
		assertEquals(Boolean.FALSE, productState("Windows Defender  393472\n"));
		assertEquals(Boolean.FALSE, productState("Other Antivirus  397568\n"));
	}

	@Test
	public void excludedPatternsMatchThePathAndWhatLiesUnderItIgnoringCase() throws Exception {
		Pattern dir = regex("C:\\Dev\\work");
		assertTrue(dir.matcher("c:\\dev\\WORK\\project\\a.java").matches());
		assertFalse(dir.matcher("C:\\Devs\\work").matches());
		Pattern wild = regex("C:\\dev\\*.jar");
		assertTrue(wild.matcher("C:\\dev\\lib.jar").matches());
		assertFalse(wild.matcher("C:\\dev\\sub\\lib.jar").matches());
		Pattern one = regex("C:\\a?c");
		assertTrue(one.matcher("C:\\abc").matches());
		assertFalse(one.matcher("C:\\a\\c").matches());
	}

	@Test
	public void eachExistingPathIsMarkedExcludedOrNotAndMissingOnesAreLeftOut() throws Exception {
		Path root = Files.createTempDirectory("defender").toRealPath();
		Path excluded = Files.createDirectory(root.resolve("build"));
		Path kept = Files.createDirectory(root.resolve("src"));
		Method m = WindowsDefenderChecker.class.getDeclaredMethod("checkPathsExcluded", List.class, List.class);
		m.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<Path, Boolean> status = (Map<Path, Boolean>) m.invoke(null, Arrays.asList(kept, excluded),
				Arrays.asList(regex(root + "/bu?ld")));
		assertEquals(Arrays.asList(kept, excluded), Arrays.asList(status.keySet().toArray()));
		assertFalse(status.get(kept));
		assertTrue(status.get(excluded));
	}

	@Test
	public void environmentVariablesInExclusionsAreExpandedAndUnknownOnesKept() throws Exception {
		Method m = WindowsDefenderChecker.class.getDeclaredMethod("expandEnvVars", String.class);
		m.setAccessible(true);
		String home = System.getenv("HOME");
		org.junit.Assume.assumeTrue(home != null);
		assertEquals(home + "\\x\\%NO_SUCH_VARIABLE_041%", m.invoke(null, "%HOME%\\x\\%NO_SUCH_VARIABLE_041%"));
	}

	private static Pattern regex(String path) throws Exception {
		Method m = WindowsDefenderChecker.class.getDeclaredMethod("wildcardsToRegex", String.class);
		m.setAccessible(true);
		return (Pattern) m.invoke(null, path);
	}

	private static Boolean productState(String output) throws Exception {
		Method m = WindowsDefenderChecker.class.getDeclaredMethod("parseWindowsDefenderProductState", Process.class);
		m.setAccessible(true);
		return (Boolean) m.invoke(null, new Output(output));
	}

	/** A finished process whose standard output is the given text. */
	private static class Output extends Process {
		private final InputStream out;

		Output(String text) {
			out = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public OutputStream getOutputStream() {
			return new ByteArrayOutputStream();
		}

		@Override
		public InputStream getInputStream() {
			return out;
		}

		@Override
		public InputStream getErrorStream() {
			return new ByteArrayInputStream(new byte[0]);
		}

		@Override
		public int waitFor() {
			return 0;
		}

		@Override
		public int exitValue() {
			return 0;
		}

		@Override
		public void destroy() {
		}
	}
}
