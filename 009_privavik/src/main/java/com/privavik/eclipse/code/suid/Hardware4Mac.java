package com.privavik.eclipse.code.suid;

/**
 * The machine's serial number on macOS, or null when it cannot be read.
 */
public class Hardware4Mac {

	public static String getSerialNumber() {
		try {
			Process p = new ProcessBuilder("ioreg", "-rd1", "-c", "IOPlatformExpertDevice").redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes()).trim();
			p.waitFor();
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"IOPlatformSerialNumber\" = \"([^\"]+)\"").matcher(out);
			return m.find() ? m.group(1) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
