/*
 * Matches an engine launch failure's output against known causes and, on a match, returns an
 * ErrorRecovery holding a message for the user, the original output and a command to run. detect
 * checks the causes in a fixed order and returns the first hit, so the earlier, more specific
 * checks win over the generic shared-library one. Outside Linux only the localhost check applies.
 * On Linux, whether apt-get, yum and sudo exist in /bin or /usr/bin shapes the suggested command.
 * A null result makes the dialog show the raw output instead.
 */
package com.privavik.eclipse.code.ui.dialogs;

import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.ui.CodeUI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.Arrays;

public class ErrorDetection {
	
	/**
	 * Shared message for the Linux missing-library cases.
	 */
	public static final String MISSING_LIBRARY_LINUX = "The CodeMix Engine could not run as it requires certain common Linux "
			+ "libraries to execute. Adding the library and clicking to restart the engine should "
			+ "get CodeMix up and going.";

	/**
	 * Data holder filled by detect: message fills the dialog label and recovery the command box,
	 * while exitValue and error are copied from detect's arguments for the live chat.
	 */
	public static class ErrorRecovery {
		public int exitValue;
		public String message;
		public String error;
		public String recovery;
	}
	
	/**
	 * On the Linux path output must be non-null, because it is lowercased and searched.
	 */
	public static ErrorRecovery detect(int exitValue, String output) {
		CodeCore.debug("ENGINE: Looking for common launch errors");
		ErrorRecovery recovery = new ErrorRecovery();
		recovery.exitValue = exitValue;
		recovery.error = output;
		// On non-Linux systems, the localhost check picks a Windows or terminal hosts fix; any
		// other failure gives null.
		if( !PlatformUtil.isLinuxPlatform() ) {
			if( isLocalHostMisconfigured() ) {
				recovery.message = "The CodeMix Engine requires a properly configured 'localhost' DNS configuration on this system.";
				if( PlatformUtil.isWindowsPlatform() ) {
					recovery.recovery = "To fix, run Notepad as Administrator, open C:\\Windows\\System32\\Drivers\\etc\\hosts and add a line with '127.0.0.1 localhost' and restart Eclipse.";
				} else {
					recovery.recovery = "In the Terminal, run 'sudo vi /etc/hosts' and add a line '127.0.0.1 localhost' to your hosts file.";
				}
				return recovery;
			} else {
				CodeCore.debug("ENGINE: Not Linux, unable to detect additional launch problems");
				return null;
			}
		}
		boolean aptget = hasCommand("apt-get");
		boolean yum = hasCommand("yum");

		// Without a sudo binary the command becomes two lines, for example "su -" followed by
		// "apt-get install libxss1", so the user switches to root first.
		String sudo = "sudo ";
		if( !hasCommand("sudo") ) {
			sudo = "su -\n";
		}
		// WSL missing any of these libraries gets one command that installs the whole set, offered
		// only when apt-get exists.
		if( isWSL() && isMissingAny(output, "libgtk2", "libxss", "libasound", "libgconf", "libnss", "libxkbfile") && aptget ) {
			recovery.message = "The CodeMix Engine could not be started as it appears you are running Linux in the Windows Subsystem "
					+ "for Linux (WSL). WSL is often missing required libraries normally needed for execution.";
			recovery.recovery = sudo   + "apt-get install libgtk2.0-0 libxss1 libasound2 libgconf-2-4 libnss3 libxkbfile1";
			return recovery;
		}
		if( isMissingAny( output, "libgconf" ) && aptget) {
			recovery.message = MISSING_LIBRARY_LINUX;
			recovery.recovery = sudo + "apt-get install libgconf2-4";
			return recovery;
		} 
		// If neither apt-get nor yum is found, message is set but control falls through to the
		// later checks.
		if( isMissingAny( output, "libxss" )) {
			recovery.message = MISSING_LIBRARY_LINUX;
			if( aptget ) {
				recovery.recovery = sudo + "apt-get install libxss1";
				return recovery;
			} else if( yum ) {
				recovery.recovery = sudo + "yum install libXScrnSaver";
				return recovery;
			}
		}
		// Generic loader error: the command carries a <library> placeholder that the user must
		// replace.
		if( output.contains("error while loading shared libraries")) {
			recovery.message = MISSING_LIBRARY_LINUX;
			if( aptget ) {
				recovery.recovery = sudo + "apt-get install <library>";
				return recovery;
			} else if( yum ){
				recovery.recovery = sudo + "yum install <library>";
				return recovery;
			}
		}
		// Reached on Linux only when no library case returned.
		if( isLocalHostMisconfigured() ) {
			recovery.message = "The CodeMix Engine requires a properly configured 'localhost' DNS configuration on this system.";
			recovery.recovery = "Run at the terminal prompt 'sudo vi /etc/hosts' and add a line '127.0.0.1 localhost' to your hosts file.";
			return recovery;
		}
		return null;
	}

	// On non-Windows systems a readable /etc/hosts decides; otherwise the resolved address of localhost is checked
	private static boolean isLocalHostMisconfigured() {
		if( !PlatformUtil.isWindowsPlatform() ) {
			try (BufferedReader in = new BufferedReader(new FileReader("/etc/hosts"))) {
		    	String line;
		    	while ((line = in.readLine()) != null) {
		    		line = line.trim();
		    		String[] elements = line.split("\\s+");
		    		if( elements.length >= 2 && elements[0].trim().equals( "127.0.0.1" ) && Arrays.asList( elements ).subList( 1, elements.length ).contains( "localhost" )) {
		    			return false;
		    		}
		        }
		    	// Reading the whole file without finding such a line counts as misconfigured.
		    	return true;
		    } catch (Exception e) {
		        // An unreadable hosts file is logged, and the DNS check below decides instead.
		        CodeUI.getDefault().log( "Unable to confirm hostname configuration in /etc/hosts", e );
		    }
		}
    	InetAddress host;
    	try {
    		host = InetAddress.getByName("localhost");
    		byte[] addr = host.getAddress();
    		if( addr[0] == 127 && addr[1] == 0 && addr[2] == 0 && addr[3] == 1 ) {
    			return false;
    		} else {
    			CodeUI.getDefault().log("Localhost resolves to an unexpected IP address " + Arrays.toString(addr).replace(",", ".") + ", should be 127.0.0.1" );
    			return true;
    		}
     	} catch (Exception e) {
     		CodeUI.getDefault().log("Unable to resolve localhost as required for CodeMix communications", e);
    		return true;
     	}
	}

	/**
	 * Looks only in /bin and /usr/bin, so a tool installed elsewhere reads as absent.
	 */
	private static boolean hasCommand(String cmd) {
		boolean found = new File("/bin/" + cmd ).exists() || new File( "/usr/bin/" + cmd ).exists();
		CodeCore.debug("ENGINE: Looking for " + cmd + ": found? " + found );
		return found;
	}

	/**
	 * Case-insensitive substring search that stops at the first library found; for example,
	 * "libXss.so.1" matches "libxss".
	 */
	private static boolean isMissingAny(String output, String... libraries) {
		output = output.toLowerCase();
		for (String next : libraries) {
			if( output.contains( next.toLowerCase() )) {
				CodeCore.debug( "ENGINE: Found " + next + " in Engine launch failure" );
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when a line of /proc/version contains "Microsoft" with that exact case; a missing or
	 * unreadable file gives false.
	 */
	private static boolean isWSL() {
		File ver = new File( "/proc/version" );
		if( ver.exists() ) {
			try (BufferedReader in = new BufferedReader(new FileReader(ver))) {
		    	String line;
		    	while ((line = in.readLine()) != null) {
		    		if( line.contains("Microsoft") ) {
		    			CodeCore.debug("ENGINE: Found WSL in /proc/version");
		    			return true;
		    		}
		    	}
			} catch (Exception e) {
				CodeCore.debug("ENGINE: Could not check if Linux is running on WSL: " + e );
			}
		}
		return false;
	}
	
}
