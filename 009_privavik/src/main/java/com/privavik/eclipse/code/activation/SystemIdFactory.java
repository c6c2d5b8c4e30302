/*
 * Builds a SystemId fingerprint of the current machine from a host-name hash, processor details, a
 * MAC address and a disk serial, and checks whether a given id belongs to this machine. matches
 * first compares a freshly created id through SystemId.matches, then accepts a match on the MAC
 * address alone or on the disk serial alone. Every value is recomputed on each call. The host,
 * processor and disk probes catch their own failures and fall back to fixed or hash-based codes.
 */
package com.privavik.eclipse.code.activation;

import com.privavik.eclipse.code.common.PrivavikCoreException;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.jniwrapper.util.ProcessorInfo;
import com.jniwrapper.win32.io.FileSystem;

import java.io.File;
import java.net.InetAddress;

public class SystemIdFactory {
	
	private static final int DEFAULT_VALUE = 0;
	
	/**
	 * A single shared helper used for both reading this machine's MAC address and testing whether
	 * a given one belongs to it.
	 */
	static private MACAddressUtil macAddressUtil = new MACAddressUtil();
	
    /**
     * Each call probes the machine again, so the result can change if the host name, environment
     * or hardware changes.
     */
    public static SystemId create () {
        SystemId systemId = new SystemId (1,
            getHostCode(),
            getProcessorCode(),
            getMacAddress(),
            getHdSerialCode()
        );
        return systemId;
    }    
    
    /**
     * Wraps any parse failure in PrivavikCoreException so callers handle a single checked type.
     */
    public static SystemId fromCode (String code) throws PrivavikCoreException {
        SystemId systemId = null;
        try {
            systemId = SystemId.fromCode(code);
        } catch (Exception e) {
            throw new PrivavikCoreException (e);
        }
        return systemId;
    }
    
    /**
     * An id string that cannot be parsed counts as no match instead of raising an error.
     */
    public static boolean matches (String systemIdStr) {
        boolean result = false;
        try {
            SystemId other = SystemId.fromCode (systemIdStr);
            result = SystemIdFactory.matches (other);
        } catch (Exception e) {
            //Do nothing...
        }
        return result;
    }
    
    /**
     * Either optional field is enough to match, so an id still matches after the host name or
     * processor changes, as long as the MAC address or disk serial is the same.
     */
    public static boolean matches (SystemId other) {
        //First and foremost, just try to match exactly...
        SystemId mine = SystemIdFactory.create();
        if (mine.matches (other)) {
            return true;
        }

        //If that fails, then attempt to match on optional fields, if they exist...
        if (other.hasMACAddr() && hasMacAddress (other.getMACAddr())) {
        	return true;
        }
        if (other.hasHDSerialId() && matchesHdSerial(other.getHDSerialId())) {
        	return true;
        }
        
        return false;
    }
	
    /**
     * Returns null on macOS. Otherwise it gives two upper-case hex digits; a failed lookup hashes
     * to 0 and gives "00".
     */
    private static String getHostCode() {
        if (PlatformUtil.isMacPlatform()) {
            return null;
        }
        
        String hostName = null;
        try {
            InetAddress address = InetAddress.getLocalHost();
            hostName = address.getHostName();
        } catch (Exception e) {
            //Do nothing...
        }
        
        int hostNameHash = 0;
        if (!PlatformUtil.isNullOrEmpty (hostName)) {
            hostNameHash = Math.abs(hostName.hashCode());
        }
        // For example, a hash of 300 gives 300 % 256 = 44, which becomes "2C".
        String code = String.format ("%02X", new Integer(hostNameHash % 0x100));    // -> XX (0x00 ... 0xFF)
        
        return code; 
    }

    /**
     * Falls back to "0000000" when processor information is unavailable or any call fails.
     */
    private static String getProcessorCode() {
        // 7-digit value generation:
        // family % 16, model % 16, stepping % 16, frequency % 65536 (4 digits)
        try {
            ProcessorInfo info = ProcessorInfo.getInstance();
            if (info == null) {
                return "0000000";
            }
            
            // The first three digits come from Integer.toHexString and are lower case, while the
            // frequency part is upper case. For example, family 6, model 15, stepping 3 and
            // frequency 70000 give "6", "f", "3" and 70000 % 65536 = 4464 = "1170", so "6f31170".
            String familyHexCode = Integer.toHexString(info.getFamily() % 16);
            String modelHexCode = Integer.toHexString(info.getModel() % 16);
            String steppingHexCode = Integer.toHexString(info.getStepping() % 16);
            String frequencyHexCode = String.format ("%04X", new Long (info.getFrequency() % (0x10*0x10*0x10*0x10)));    // -> XXXX (0x0000 ... 0xFFFF)
            
            String str = familyHexCode + modelHexCode + steppingHexCode + frequencyHexCode;
            
            return str;
        } catch (Exception e) {
            return "0000000";
        }       
    }

    /**
     * On Windows it uses the volume serial of the drive holding windir; otherwise it uses the
     * decimal hash of the first set variable among HOME, USER, LOGNAME and SHELL. The result is
     * cut or padded to SystemId.HD_FIELD_LENGTH.
     */
    private static String getHdSerialCode() {
        String serialStr = "0000";
        
        String systemDriveName = System.getenv("windir");                
        if (systemDriveName != null && systemDriveName.length() >= 3) {
            //It's windows...
        	try {
                // The first three characters of windir form the drive root, such as "C:\".
                String systemDrive = systemDriveName.substring(0, 3);
                long serial = FileSystem.getSerialNumber(new File(systemDrive));
                serialStr = formatSerial(serial);
        	} catch(Exception e) {
        	}
        }
        if (serialStr == "0000") {
            //Try for something in the environment that we can use.
            String serialSource = System.getenv("HOME");
            if (serialSource != null) {
                serialStr = Integer.toString(Math.abs(serialSource.hashCode()));
            } else {
                serialSource = System.getenv("USER");
                if (serialSource != null) {
                    serialStr = Integer.toString(Math.abs(serialSource.hashCode()));
                } else {
                    serialSource = System.getenv("LOGNAME");
                    if (serialSource != null) {
                        serialStr = Integer.toString(Math.abs(serialSource.hashCode()));
                    } else {
                        serialSource = System.getenv("SHELL");
                        if (serialSource != null) {
                            serialStr = Integer.toString(Math.abs(serialSource.hashCode()));
                        } else {
                            //Unknown environment, so we are out of luck...
                            serialStr = "0000";
                        }
                    }
                }
            }
        }
    
        // adjust to the length of field
        int len = serialStr.length();
        if (len > SystemId.HD_FIELD_LENGTH) {
            serialStr = serialStr.substring(0, SystemId.HD_FIELD_LENGTH);
        } else if (len < SystemId.HD_FIELD_LENGTH) {
            // OK, got a short one.
            String fill = "FEED";
            // Padding comes from the start of "FEED", so a value two characters short gets "FE"
            // appended.
            serialStr = serialStr + fill.substring(0, SystemId.HD_FIELD_LENGTH - len);
        }
        
        return serialStr;
    }

	/**
	 * Keeps the low 16 bits as four upper-case hex digits; for example, 0x1234ABCD becomes "ABCD".
	 */
	private static String formatSerial(long serial) {
		// adjust serial to a length of field
        
        String format = "%04X";
        String str = String.format(
            format, 
            new Long (serial % (0x10*0x10*0x10*0x10))    // -> XXXX (0x0000 ... 0xFFFF)
        );
		return str;
	}

    private static String getMacAddress() {
        return macAddressUtil.getMACAddress();
    }
    
    private static boolean hasMacAddress(String macAddress) {
        return macAddressUtil.hasMACAddress(macAddress);
    }
    
    /**
     * On Windows it checks every file-system root, not only the system drive, and returns false
     * after the scan without trying the environment. If the scan throws, or when not on Windows,
     * it tries all four environment variables in turn, while getHdSerialCode uses only the first
     * one set.
     */
    private static boolean matchesHdSerial(String code) {
    	if (PlatformUtil.isNullOrEmpty (code)) {
    		return false;
    	}
        String systemDriveName = System.getenv("windir");        
        try {
            if (systemDriveName != null && systemDriveName.length() >= 3) {
                File[] roots = File.listRoots();
                for (File root : roots) {
                    long serial = FileSystem.getSerialNumber(root);
                    String serialStr = formatSerial(serial);
                    if (code.equals(serialStr)) {
                    	return true;
                    }
                }
                return false;
            }
        } catch(Exception e) {
        	//Do nothing...
        }

        //Try for something in the environment that we can use.
        String serialSource = System.getenv("HOME");
        // The comparison ignores case, because the stored code may be hex from formatSerial while
        // these hashes are decimal strings.
        if (serialSource != null) {
            if (Integer.toString(Math.abs(serialSource.hashCode())).equalsIgnoreCase(code)) {
            	return true;
            }
        }
        
        serialSource = System.getenv("USER");
        if (serialSource != null) {
            if (Integer.toString(Math.abs(serialSource.hashCode())).equalsIgnoreCase(code)) {
            	return true;
            }
        }
        
        serialSource = System.getenv("LOGNAME");
        if (serialSource != null) {
            if (Integer.toString(Math.abs(serialSource.hashCode())).equalsIgnoreCase(code)) {
            	return true;
            }
        }
        
        serialSource = System.getenv("SHELL");
        if (serialSource != null) {
            if (Integer.toString(Math.abs(serialSource.hashCode())).equalsIgnoreCase(code)) {
            	return true;
            }
        }
        
    	return false;
    }

}
