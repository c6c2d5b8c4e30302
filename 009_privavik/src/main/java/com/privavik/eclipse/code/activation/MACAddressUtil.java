package com.privavik.eclipse.code.activation;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The machine's hardware (MAC) addresses, in hex.
 */
public class MACAddressUtil {

	/** The first hardware address, or null when the machine shows none. */
	public String getMACAddress() {
		List<String> all = list();
		return all.isEmpty() ? null : all.get(0);
	}

	public boolean hasMACAddress(String macAddress) {
		return macAddress != null && list().contains(macAddress.toUpperCase());
	}

	private List<String> list() {
		List<String> result = new ArrayList<>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac == null || mac.length == 0 || ni.isLoopback())
					continue;
				StringBuilder sb = new StringBuilder();
				for (byte b : mac)
					sb.append(String.format("%02X", b));
				result.add(sb.toString());
			}
		} catch (Exception e) {
			// no network interfaces readable
		}
		Collections.sort(result);
		return result;
	}
}
