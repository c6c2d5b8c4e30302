package com.privavik.eclipse.core.suid;

/**
 * The machine's serial number on Linux/Unix, or null when it cannot be read.
 */
public class Hardware4Nix {

	public static String getSerialNumber() {
		try {
			Process p = new ProcessBuilder("cat", "/sys/class/dmi/id/product_uuid").redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes()).trim();
			p.waitFor();
			return p.exitValue() == 0 && !out.isEmpty() ? out : null;
		} catch (Exception e) {
			return null;
		}
	}
}
