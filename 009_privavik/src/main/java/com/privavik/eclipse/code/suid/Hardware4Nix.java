package com.privavik.eclipse.code.suid;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The machine's serial number on Linux/Unix (the board's product id), or null when it cannot be read.
 */
public class Hardware4Nix {

	public static String getSerialNumber() {
		try {
			String id = new String(Files.readAllBytes(Paths.get("/sys/class/dmi/id/product_uuid"))).trim();
			return id.isEmpty() ? null : id;
		} catch (Exception e) {
			return null;
		}
	}
}
