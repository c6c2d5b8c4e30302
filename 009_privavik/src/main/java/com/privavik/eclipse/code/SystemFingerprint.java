/*
 * Computes a machine identifier. It collects CPU details, the Windows volume serial, hardware and
 * baseboard serials and the user name. It adds either a stored random ID on Linux or MAC addresses
 * when no hardware serial was found, plus an optional system property, and then takes an MD5 hex
 * of the concatenation. In parallel it records a hashCode for each source under a short tag.
 * reconcileFingerprint compares those tags and the MAC set with an encrypted copy kept in
 * configuration preferences, so a minor hardware change keeps the previous identifier. The result
 * is cached in a static field, and getFingerprintKeys returns null until getSystemUID has run.
 */
package com.privavik.eclipse.code;

import com.privavik.eclipse.code.common.util.Base64;
import com.privavik.eclipse.code.suid.Hardware4Mac;
import com.privavik.eclipse.code.suid.Hardware4Nix;
import com.privavik.eclipse.code.suid.Hardware4Win;
import com.jniwrapper.util.ProcessorInfo;
import com.jniwrapper.win32.io.FileSystem;

import java.io.File;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

@SuppressWarnings("restriction")
class SystemFingerprint {
	
	/**
	 * Null until the first getSystemUID call finishes; after that it is returned without
	 * recomputing.
	 */
	private static String cachedUID;
	/**
	 * Sorted tags describing which sources were used; only set by getSystemUID.
	 */
	private static Set<String> fingerprintKeys;
	
	/**
	 * Substrings matched against lower-cased display names; an adapter whose name contains any of
	 * them is not treated as physical.
	 */
	private static final String[] virtualAdapterNames = { "virtual", "tap", "tunnel", "host-only", "bridge", "parallels", "vmware", "vpn" };
	
	/**
	 * Preference key under the configuration-scope node that holds the stored fingerprint record.
	 */
	private static final String PREFERENCE_KEY = "core.def";

	public static String getSystemUID () {
		if ( cachedUID != null )
			return cachedUID;
		
		// hashes maps each tag to the hashCode of its source, while buffer collects the raw
		// values. The order of appends fixes the MD5, so reordering or adding sources changes
		// every existing UID.
		Map<String,Integer> hashes = new HashMap<String, Integer>();
		StringBuffer buffer = new StringBuffer();
		
		// CPU info
		try {
			// Each source sits in its own try block, so a failure only drops that source from both
			// buffer and hashes.
			ProcessorInfo info = ProcessorInfo.getInstance();
			if ( info != null ) {
				if ( info.getProcessorName() != null ) {
					buffer.append(info.getProcessorName());
					hashes.put("pn", info.getProcessorName().hashCode());
				}
				buffer.append(String.valueOf(info.getFamily()));
				hashes.put("fm", info.getFamily());
				
				buffer.append(String.valueOf(info.getModel()));
				hashes.put("md", info.getModel());
			}
		} catch (Exception e) {
			// ignore - the value is optional
		}
		
		// Windows volume SN
		boolean checkHardwareBasedSN = false;
		
		// Uses the first three characters of windir, for example "C:\Windows" gives "C:\". A
		// serial of 0 or -1 is treated as unavailable. Setting checkHardwareBasedSN skips the MAC
		// collection below.
		try {
			if ( Platform.OS_WIN32.equals(Platform.getOS()) ) {
				String windir = System.getenv( "windir");
				if ( windir != null && windir.length() >= 3 ) {
					String root = windir.substring(0,3);
					long volSN = FileSystem.getSerialNumber( new File(root) );
					if ( volSN != 0 && volSN != -1 ) {
						buffer.append( Long.toHexString(volSN) );
						hashes.put("wd", Long.toHexString(volSN).hashCode() );
						checkHardwareBasedSN = true;
					}
				}		
			}
		} catch (Exception e) {
			// ignore - the value is optional
		}
		
		// Hardware serial number
		try {
			// The hash is taken of the untrimmed serial while the trimmed serial is appended, so
			// surrounding whitespace changes the stored hash but not the MD5 input.
			String serialNumber = null;
			if ( Platform.OS_WIN32.equals(Platform.getOS()))
				serialNumber = Hardware4Win.getSerialNumber();
			if ( Platform.OS_LINUX.equals(Platform.getOS()))
				serialNumber = Hardware4Nix.getSerialNumber();
			if ( Platform.OS_MACOSX.equals(Platform.getOS()))
				serialNumber = Hardware4Mac.getSerialNumber();
			
			if ( serialNumber != null ) {
				if ( isUsableSerial(serialNumber) ) {
					hashes.put("sn", serialNumber.hashCode() );
					buffer.append(serialNumber.trim());
					checkHardwareBasedSN = true;
				}
			}
		} catch (Exception e1) {
			// swallow any issues
		}
		
		// Windows baseboard serial number
		try {
			String serialNumber = null;
			if ( Platform.OS_WIN32.equals(Platform.getOS()))
				serialNumber = Hardware4Win.getBaseboardNumber();
			if ( serialNumber != null ) {
				if ( isUsableSerial(serialNumber) ) {
					hashes.put("bn", serialNumber.hashCode() );
					buffer.append(serialNumber.trim());
					checkHardwareBasedSN = true;
				}
			}
		} catch (Exception e1) {
			// swallow any issues
		}
						
		
		// user name
		try {
			// Prefers the USER environment variable and falls back to the user.name property.
			String userName = System.getenv("USER");
			if ( userName == null )
				userName = System.getProperty("user.name");
			
			if ( userName != null ) {
				hashes.put("un", userName.hashCode());
				buffer.append( userName );
			}
		} catch (Exception e) {
			// swallow any issues
		}
		
		// TreeSet keeps the MAC strings sorted, so interface enumeration order does not change the
		// buffer.
		Set<String> macAddresses = new TreeSet<String>();
		// On Linux a 16-character random ID replaces the MAC addresses; a missing ID or one of any
		// other length is regenerated and saved. It goes into buffer only, not into hashes, so a
		// changed ID alters the MD5 but not the field-by-field comparison.
		if ( Platform.OS_LINUX.equals(Platform.getOS())) {
			// Linux - use a stored random license ID instead of hardware values
			Properties codemix = LicenseUtil.getCodeMixProperties();
			String lid = codemix != null ? codemix.getProperty("LID") : null;
			if ( lid == null || lid.length() != 16 ) {
				// generate new LID
				lid = generateRandomId();
				
				HashMap<String, String> results = new HashMap<String, String>();
				results.put("LID", lid);
				LicenseUtil.saveCodeMixProperty( results );
			}
			buffer.append( lid );
		} else if ( checkHardwareBasedSN == false ) {
			// no hardware-based serial number available - use MAC addresses
			try {
				// Three candidate tiers: physical IPv4 adapters, any IPv4 adapter, and IPv6
				// adapters.
				List<byte[]> physicalAddresses = new ArrayList<byte[]>();
				List<byte[]> ipv4Addresses = new ArrayList<byte[]>();
				List<byte[]> ipv6Addresses = new ArrayList<byte[]>();
				
				Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
		        while(e.hasMoreElements())
		        {
		        	NetworkInterface ni = e.nextElement();
		        	try {
						// Only non-loopback, non-virtual, non-point-to-point, multicast-capable
						// interfaces with a hardware address qualify. Names starting with "awdl"
						// are skipped, and an exception skips just that interface.
						if (!ni.isLoopback() && !ni.isVirtual() && !ni.isPointToPoint() && ni.supportsMulticast() && ni.getHardwareAddress() != null ) {
							if ( ni.getName() == null || !ni.getName().startsWith("awdl")) {
								boolean isIPv4 = false;
								boolean isIPv6 = false;
								
								if ( ni.getInterfaceAddresses() != null ) {
									for ( InterfaceAddress addr : ni.getInterfaceAddresses() ) {
										if ( addr.getAddress() instanceof Inet4Address )
											isIPv4 = true;
										if ( addr.getAddress() instanceof Inet6Address )
											isIPv6 = true;
									}
								}
								
								if ( isIPv4 ) {
									if ( isPhysicalAdapter(ni) )
			        					physicalAddresses.add( ni.getHardwareAddress() );
									ipv4Addresses.add(ni.getHardwareAddress());
								}
								
								if ( isIPv6 ) {
									ipv6Addresses.add(ni.getHardwareAddress());
								}
							}
						}
						
		        	} catch (Exception ee) {
		        		// skip this interface
		        	}
		        }
		        
		        // Fallback order is physical, then any IPv4, then IPv6; if all three are empty, no
		        // MACs are used.
		        List<byte[]> usedAddresses = physicalAddresses;
		        if ( usedAddresses.isEmpty() )
		        	usedAddresses = ipv4Addresses;
		        if ( usedAddresses.isEmpty() && !ipv6Addresses.isEmpty() )
		        	usedAddresses = ipv6Addresses;
		        
		        for (byte[] item : usedAddresses) {
		        	// Hex.encodeHexString gives lower-case hex, so the same address always
		        	// produces the same string.
		        	macAddresses.add(Hex.encodeHexString(item));
		        }
		        
		        for (String item : macAddresses ) {
		        	buffer.append(item);
		        }
				
			} catch (Exception e) {
				// swallow any issues here
			}
		}
				
		// optional extra value supplied through a system property
		String nonSecretSauce = System.getProperty("system.uid.secret.sauce");
		// The value is appended and hashed as given, under the tag "ss".
		if ( nonSecretSauce != null ) {
			nonSecretSauce.trim();
			buffer.append( nonSecretSauce );
			hashes.put("ss", nonSecretSauce.hashCode());
		}		
		
		// generate hash of values
		String result = Hex.encodeHexString(DigestUtils.md5( buffer.toString().getBytes(CharsetConstants.CHARSET)));
		
		// The tags come from hashes, plus "iN" when MACs were used, where N is the number of tags
		// so far; for example {fm,md,pn,un} adds "i4". An OS tag follows; any OS other than macOS
		// and Windows adds both "ln" and "lid".
		Set<String> keys = new TreeSet<String>();
		keys.addAll( hashes.keySet() );
		if ( !macAddresses.isEmpty() ) {
			String indexKey = new StringBuilder("i").append(keys.size()).toString();
			keys.add(indexKey);
		}
		if ( Platform.OS_MACOSX.equals(Platform.getOS()) )
			keys.add("mc");
		else if ( Platform.OS_WIN32.equals(Platform.getOS()) )
			keys.add("wn");
		else {
			keys.add("ln"); //$NON-NLS-1$
			keys.add("lid"); //$NON-NLS-1$
		}
			
		// The keys are published before reconciliation and reflect the sources present, not
		// whether the stored identifier was kept.
		fingerprintKeys = keys;
		
		// This may return the previously stored fingerprint instead of the new hash.
		result = reconcileFingerprint(result, hashes, macAddresses);
		
		cachedUID = result;
		
		return cachedUID;
	}
	
	
	/**
	 * Builds 16 characters drawn from a 62-character alphabet; (int)(Math.random()*N) yields an
	 * index from 0 to 61.
	 */
	private static String generateRandomId() {
		String uniqueID = "";
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"; //$NON-NLS-1$
		int N = chars.length();
		for (int i = 0; i < 16; i++) {
			uniqueID += (chars.charAt( (int)(Math.random()*N) ));
		}
		return uniqueID;
	}
	
	
	/**
	 * Decides whether to keep the stored fingerprint or replace it. The stored value is rot13 of
	 * "fingerprint|data", where the data is Base64 of Blowfish-encrypted "tag=hash,...|mac,...".
	 * The Blowfish key is an MD5 of the stored fingerprint plus a fixed suffix.
	 */
	private static String reconcileFingerprint ( String fingerprint, Map<String,Integer> fingerprintMap, Set<String> macAddresses ) {
		// only update preference if fingerprint has actually changed
		String oldFingerprint = null;
		Map<String,Integer> oldFingerprintMap = null;
		Set<String> oldMacAddresses = null;		
		
		IEclipsePreferences preferences = ConfigurationScope.INSTANCE.getNode( "com.privavik.eclipse.code" );
		String stored = preferences.get( PREFERENCE_KEY, null );
		if ( stored != null ) {
			String entry = LicenseUtil.rot13(stored);
			int delim = entry.indexOf('|');
			// delim > 0 requires a non-empty fingerprint before the '|'.
			if ( delim > 0 ) {
				oldFingerprint = entry.substring(0,delim);
				
				// A decrypt, decode or parseInt failure resets oldFingerprint, so the record is
				// treated as absent and overwritten. On success, oldFingerprintMap and
				// oldMacAddresses are both non-null.
				try {
					// assemble key
					Key pbKey = new SecretKeySpec(DigestUtils.md5(oldFingerprint + "n0s@!t"), "Blowfish"); //$NON-NLS-1$
					Cipher cipher = Cipher.getInstance("Blowfish"); //$NON-NLS-1$
					cipher.init(Cipher.DECRYPT_MODE, pbKey);
				
					// decrypt
					byte[] plainBytes = cipher.doFinal(Base64.decodeFast(entry.substring(delim+1)));
					String infoString = new String(plainBytes, "UTF-8"); //$NON-NLS-1$
					
					// strip out MAC addresses
					oldFingerprintMap = new HashMap<String,Integer>();
					int macDelim = infoString.indexOf('|');
					String keyString = macDelim == -1 ? infoString : infoString.substring(0,macDelim);
					for ( String pair : keyString.split(",")) {
						int index = pair.indexOf('=');
						// Pairs with no '=', or with '=' first, are skipped.
						if ( index > 0 )
							oldFingerprintMap.put(pair.substring(0,index), Integer.parseInt(pair.substring(index+1)));
					}
					
					if ( macDelim > 0 ) {
						String macString = infoString.substring(macDelim+1);
						oldMacAddresses = new TreeSet<String>( Arrays.asList( macString.split(",")) );
					} else {
						oldMacAddresses = new HashSet<String>();
					}
					
				} catch (Exception e) {
					oldFingerprint = null;
				}
			}
		}
		
		// Missing record: store and return the new value. Equal: return unchanged. Both MAC sets
		// empty: compare field by field. Exactly one empty: store the new value. Otherwise fall
		// through only if some MAC is shared.
		if ( oldFingerprint == null ) {
			// save fingerprint		
			storeFingerprint( preferences, fingerprint, fingerprintMap, macAddresses );
			return fingerprint;
		} else if ( oldFingerprint.equals(fingerprint) ) {
			// no change to fingerprint - nothing to do
			return fingerprint;
		} else if ( oldMacAddresses.isEmpty() && macAddresses.isEmpty() ) {
			// no mac addresses - but changed fingerprint, need to check field by field
		} else if ( oldMacAddresses.size() == 0 || macAddresses.size() == 0 ) {
			// adapters have changed too dramatically, just accept new fingerprint
			ViperCore.getDefault().log( new Status( IStatus.INFO, "com.privavik.eclipse.code", "[CodeMix] Detected relevant change in system fingerprint, impacted if" ) );
			storeFingerprint( preferences, fingerprint, fingerprintMap, macAddresses );
			return fingerprint;
		} else {
			// check to make sure we have some common MAC addresses
			oldMacAddresses.retainAll(macAddresses);
			if ( oldMacAddresses.isEmpty() ) {
				// no common MAC addresses... unstable...
				ViperCore.getDefault().log( new Status( IStatus.INFO, "com.privavik.eclipse.code", "[CodeMix] Detected relevant change in system fingerprint, unstable if" ) );
				storeFingerprint( preferences, fingerprint, fingerprintMap, macAddresses );
				return fingerprint;
			}
		}
			
		// now check values
		if ( !fingerprintMap.keySet().equals( oldFingerprintMap.keySet() ) ) {
			// keys are different - accept the new fingerprint
			ViperCore.getDefault().log( new Status( IStatus.INFO, "com.privavik.eclipse.code", "[CodeMix] Detected relevant change in system fingerprint, was " + oldFingerprintMap.keySet() + ", now " + fingerprintMap.keySet() ) );
			storeFingerprint( preferences, fingerprint, fingerprintMap, macAddresses );
			return fingerprint;
		}
		
		Set<String> changedKeys = new TreeSet<String>();
		for (String key : fingerprintMap.keySet() ) {
			if ( !fingerprintMap.get(key).equals( oldFingerprintMap.get(key)) )
				changedKeys.add(key);
		}
		
		// Same hashes but a different MD5, for example MACs {a,b} becoming {a,c} or a new Linux
		// ID, keeps the old value. The preference is not rewritten, so later calls still compare
		// against the old record.
		if ( changedKeys.size() == 0 ) {
			// no key different but this time around we have a different fingerprint
			ViperCore.getDefault().log( new Status( IStatus.INFO, "com.privavik.eclipse.code", "[CodeMix] Detected minor change in system fingerprint, impacted if" ) );
			return oldFingerprint;
		} else if ( changedKeys.size() == 1 && !changedKeys.contains("ss") ) { //$NON-NLS-1$
			ViperCore.getDefault().log( new Status( IStatus.INFO, "com.privavik.eclipse.code", "[CodeMix] Detected minor change in system fingerprint, impacted " + changedKeys ) );
			return oldFingerprint;
		} 
		
		// one or more values need to be stored
		ViperCore.getDefault().log( new Status( IStatus.INFO, "com.privavik.eclipse.code", "[CodeMix] Detected relevant change in system fingerprint, impacted " + changedKeys ) );
		storeFingerprint( preferences, fingerprint, fingerprintMap, macAddresses );
		return fingerprint;
	}
	
	
	/**
	 * Serializes the tag=hash pairs. HashMap order is arbitrary, and the parser does not depend on
	 * it. MACs follow a '|' only when present, so a record without one reads back as an empty MAC
	 * set.
	 */
	private static void storeFingerprint ( IEclipsePreferences preferences, String fingerprint, Map<String,Integer> fingerprintMap, Set<String> macAddresses ) {
		StringBuffer fingerprintString = new StringBuffer();
		boolean first = true;
		for (Map.Entry<String,Integer> entry : fingerprintMap.entrySet()) {
			if ( first )
				first = false;
			else
				fingerprintString.append(',');
			fingerprintString.append( entry.getKey() );
			fingerprintString.append( '=' );
			fingerprintString.append( Integer.toString(entry.getValue()) );
		}
		if ( !macAddresses.isEmpty() ) {
			fingerprintString.append('|');
			boolean firstMAC = true;
			for (String macAddress: macAddresses ) {
				if ( firstMAC )
					firstMAC = false;
				else
					fingerprintString.append(',');
				fingerprintString.append(macAddress);
			}
		}
		
		try {
			// The key is derived from the new fingerprint, which is why the fingerprint itself is
			// kept readable, under rot13 only, in front of the '|'.
			Key pbKey = new SecretKeySpec(DigestUtils.md5(fingerprint + "n0s@!t"), "Blowfish"); //$NON-NLS-1$
	    	Cipher cipher = Cipher.getInstance("Blowfish"); //$NON-NLS-1$
			cipher.init(Cipher.ENCRYPT_MODE, pbKey);
		
			// create encrypted value
			byte[] encryptedBytes;
			encryptedBytes = cipher.doFinal( fingerprintString.toString().getBytes("UTF-8") ); //$NON-NLS-1$
			String encryptedString = Base64.encodeToString(encryptedBytes, false);
		
			preferences.put( PREFERENCE_KEY, LicenseUtil.rot13(new StringBuilder(fingerprint).append( '|' ).append( encryptedString ).toString() ) );
			// Failures are swallowed, so getSystemUID still returns the computed value even when
			// nothing was persisted.
			preferences.flush();
		} catch (Exception e) {
			// failing to store the fingerprint is not fatal
		}
	}
	
	
	/**
	 * Null before the first getSystemUID call.
	 */
	public static Set<String> getFingerprintKeys () {
		return fingerprintKeys;
	}
	
	
	/**
	 * Returns false when the name or display name is null or blank, or when the lower-cased
	 * display name contains a virtual marker; for example "VMware Network Adapter" contains
	 * "vmware".
	 */
	private static boolean isPhysicalAdapter( NetworkInterface ni ) {
		if ( ni.getDisplayName() == null || ni.getName() == null )
			return false;
		
		String displayName = ni.getDisplayName().toLowerCase().trim();
		if ( displayName.length() == 0 )
			return false;
		
		for ( String item : virtualAdapterNames ) {
			if ( displayName.contains(item))
				return false;
		}
		
		return true;
	}
	
	
	/**
	 * Rejects serials shorter than six characters after trimming, and requires at least one digit
	 * and more than three distinct characters. For example, "000000" is rejected with one distinct
	 * character, while "AB12CD" passes with six.
	 */
	private static boolean isUsableSerial ( String serial ) {
		String cleaned = serial.trim();
		
		if ( cleaned.length() == 0 || cleaned.length() < 6 )
			return false;
		
		boolean hasDigits = false;
		Set<Character> charset = new HashSet<Character>();
		for (char item : cleaned.toCharArray() ) {
			if ( Character.isDigit(item) )
				hasDigits = true;
			charset.add(item);
		}
		return hasDigits && charset.size() > 3;
	}

}
