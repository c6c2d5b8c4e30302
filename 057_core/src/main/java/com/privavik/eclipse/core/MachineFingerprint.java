/*
 * Builds a machine id by concatenating processor name, family and model, the Windows system drive
 * serial, a platform hardware serial, the Windows baseboard serial and the user name, then taking
 * an MD5 digest as 32 lowercase hex characters. MAC addresses of network interfaces are appended
 * only when no drive or hardware serial was accepted. Every probe catches its own exceptions, so a
 * failing source just adds nothing. The result is kept in a static field, so probing happens once
 * for each class load.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.suid.Hardware4Mac;
import com.privavik.eclipse.core.suid.Hardware4Nix;
import com.privavik.eclipse.core.suid.Hardware4Win;
import com.jniwrapper.util.ProcessorInfo;
import com.jniwrapper.win32.io.FileSystem;

import java.io.File;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.eclipse.core.runtime.Platform;

/**
 * Computes an MD5 machine fingerprint from processor data, drive and hardware serials,
 * the user name and, as a fallback, the MAC addresses of network interfaces.
 */
class MachineFingerprint {
	
	/**
	 * Set on the first call; later calls return it without probing, so hardware changes during a
	 * run are not picked up.
	 */
	private static String cachedId;
	
	/**
	 * Lowercased interface display names containing any of these substrings are kept out of the
	 * preferred MAC list.
	 */
	private final static String[] virtualAdapterKeywords = 
		new String[] {"virtual", "tap", "tunnel", "host-only", "bridge", "parallels", "vmware", "vpn"};
	
	public static String getMachineId() {
		if (cachedId != null) {
			return cachedId;
		}
		
		StringBuffer buffer = new StringBuffer();
		
		// 1. CPU Info
		try {
			ProcessorInfo aProcInfo = ProcessorInfo.getInstance();
			
			if (aProcInfo != null) {
				if (aProcInfo.getProcessorName() != null) {
					buffer.append(aProcInfo.getProcessorName());
				}
				
				buffer.append(String.valueOf(aProcInfo.getFamily()));
				buffer.append(String.valueOf(aProcInfo.getModel()));
			}
		} catch (Exception ignored) { }
		
		// Only the drive, hardware and baseboard serials set this; processor data and the user
		// name never count.
		boolean success = false;
		
		// 2. Drive Serial Number
		try {
			if ("win32".equals(Platform.getOS())) {
			    String windir = System.getenv("windir");
				// The first three characters of windir give the drive root, e.g. "C:\Windows"
				// gives "C:\"; an unset or shorter value skips the drive serial.
				String drivePath = windir != null && windir.length() >= 3 ? windir.substring(0, 3) : null;
				if (drivePath != null) {
				    long driveSerial = FileSystem.getSerialNumber(new File(drivePath));
				    // Serials of 0 and -1 are treated as absent and appended as hex otherwise.
				    if (driveSerial != 0 && driveSerial != -1) {
				        buffer.append(Long.toHexString(driveSerial));
				        success = true;
				    }
				}
			}
		} catch (Exception ignored) { }

		// 3. Hardware ID
		try {
		    String id = null;
		    
		    // At most one OS test matches, so id holds a single platform's serial or stays null.
		    if ("win32".equals(Platform.getOS())) {
		        id = Hardware4Win.getSerialNumber();
		    }
		    
		    if ("linux".equals(Platform.getOS())) {
		        id = Hardware4Nix.getSerialNumber();
		    }
		    
		    if ("macosx".equals(Platform.getOS())) {
		        id = Hardware4Mac.getSerialNumber();
		    }
			
			if (id != null) {
			    if (isValidSerial(id)) {
			        buffer.append(id.trim());
			        success = true;
			    }
			}
		} catch (Exception ignored) {}
		
		// 4. Baseboard Serial Number
		try {
		    String id = null;
		    
		    if ("win32".equals(Platform.getOS())) {
		        id = Hardware4Win.getBaseboardNumber();
		    }

		    if (id != null) {
		        if (isValidSerial(id)) {
		            buffer.append(id.trim());
		            success = true;
		        }
		    }
		} catch (Exception ignored) {}
		
		// user name
		try {
			// The USER variable is used first, then the user.name property, so different accounts
			// on one machine hash differently.
			String user = System.getenv("USER");
			if (user == null) {
				user = System.getProperty("user.name");
			}
			if (user != null) {
			    buffer.append(user);
			}
		} catch (Exception ignored) { }
		
		// 5. if no drive or hardware serial was found, use MAC addresses of network interfaces
		if (!success) { // if already success, no need to run this
			try {
				List<byte[]> usedAddresses = new ArrayList<>();
				List<byte[]> anyAddresses = new ArrayList<>();
				List<byte[]> ipv6Addresses = new ArrayList<>();
				
				Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
				while(networkInterfaces.hasMoreElements()) {
					NetworkInterface iface = networkInterfaces.nextElement();
					// Only physical-looking interfaces count: no loopback, virtual, point-to-point
					// or non-multicast interfaces, none without a hardware address, and none whose
					// name starts with "awdl".
					try {
						// skip interfaces without hardware address and awdl interfaces
						if (!iface.isLoopback() && !iface.isVirtual() && !iface.isPointToPoint() && iface.supportsMulticast()
								&& iface.getHardwareAddress() != null
								&& (iface.getName() == null || !iface.getName().startsWith("awdl"))) {
						    boolean isIpv4 = false;
						    boolean isIpv6 = false;
						    
						    if (iface.getInterfaceAddresses() != null) {
						    	for (InterfaceAddress addr : iface.getInterfaceAddresses()) {
						    		if (addr.getAddress() instanceof Inet4Address) {
										isIpv4 = true;
									}
						    		if (addr.getAddress() instanceof Inet6Address) {
						    			isIpv6 = true;
						    		}
						    	}
						    }
						    
							// An interface with both IPv4 and IPv6 addresses lands in two lists;
							// only IPv4 interfaces passing the name filter go into usedAddresses.
							if (isIpv4) {
								if (isUsableInterface(iface)) {
									usedAddresses.add(iface.getHardwareAddress());
								}
								
								anyAddresses.add(iface.getHardwareAddress());
							}
							if (isIpv6) {
								ipv6Addresses.add(iface.getHardwareAddress());
							}
						}
					} catch (Exception e) {}
				}
				
				// The fallback order is filtered IPv4, then any IPv4, then IPv6; if all are empty,
				// no MAC is appended.
				List<byte[]> addresses = usedAddresses;
				
				if (addresses.isEmpty()) {
					// use MAC of any device that has IPv4 configured
					addresses = anyAddresses;
				}

				if (addresses.isEmpty() && !ipv6Addresses.isEmpty()) {
					// use MAC of any device that has IPv6 configured
					addresses = ipv6Addresses;
				}

				// Sorting by hex text makes the appended order independent of the order in which
				// interfaces are enumerated.
				Collections.sort(addresses, new Comparator<byte[]>() {
					public int compare(byte[] o1, byte[] o2) {
						return Hex.encodeHexString(o1).compareTo(Hex.encodeHexString(o2));
					}
				});
	
				for (byte[] mac : addresses) {
				    buffer.append(Hex.encodeHexString(mac));
				}
			} catch (Exception ignored) { }
		}
		
		// The 16 digest bytes become 32 hex characters.
		cachedId = Hex.encodeHexString(DigestUtils.md5(buffer.toString().getBytes(Charset.forName("UTF-8"))));
		
		return cachedId;
	}

	/**
	 * Returns false for a null name or display name, a blank display name, or a keyword hit; e.g.
	 * "VMware Network Adapter" contains "vmware".
	 */
	private static boolean isUsableInterface(NetworkInterface iface) {
		if (iface.getDisplayName() == null || iface.getName() == null)
			return false;
		else {
			String name = iface.getDisplayName().toLowerCase().trim();
			if (name.length() == 0)
				return false;
			for (String virtualWord : virtualAdapterKeywords) {
				if (name.contains(virtualWord))
					return false;
			}
		}
		
		return true;
	}

	/** A serial is usable if it has at least six characters, a digit and more than three distinct characters */
	private static boolean isValidSerial(String id) {
		// For example, "A1B2C3" passes, "000000" fails with one distinct character, "ABCDEF" fails
		// with no digit, and "1234" fails for length.
		id = id.trim();
		if (id.length() == 0 || id.length() < 6)
			return false;
		
		Set uniqueChars = new HashSet();

		int digitCount = 0;
		for (char c : id.toCharArray()) {
			if (Character.isDigit(c))
				digitCount++;
			uniqueChars.add(c);
		}

		if (digitCount > 0 && uniqueChars.size() > 3)
			return true;
		else
			return false;
	}

}
