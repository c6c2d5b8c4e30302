/*
 * Keeps a dated record in two copies and reconciles them on every operation. The primary copy goes
 * into a located file after a fixed offset, into native storage when PlatformUtil.isMobiOne() is
 * true, or Base64-encoded into configuration-scope preferences when the file cannot be written.
 * The second copy goes into the resources plugin's preferences. Each entry method calls loadState
 * before loadFromPluginPrefs, because the second copy is seeded from the first; it then adjusts
 * both and writes both back. Records are pipe-delimited text passed through
 * LicenseUtil.rotateLetters before storing, and every read or write failure becomes a
 * PrivavikCoreRTException.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.util.Base64;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.StringTokenizer;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

@SuppressWarnings({"deprecation", "restriction"})
class LicenseManager {
    
    // Single shared instance; callers reach it through getDefault, and it caches the loaded
    // records.
    private static LicenseManager defaultInstance = new LicenseManager();
    // Set in a finally block, so the native library load is attempted once, even when it fails.
    private static boolean libraryLoaded = false;
    
    File dataFile;
	private String prefKey;
	private String mainPrefKey;
	// Both records are loaded lazily and then cached; each loader returns early when its field is
	// set, so later changes to storage are not reread.
	private LicenseRecord fileRecord;
	private LicenseRecord prefRecord;
	
	// Timestamp captured when the file is located and restored after each write, so writes leave
	// the file's modification time unchanged.
	private long fileModified = 0;
    final int bufferSize = 512;
    private static final String CHARSET_NAME = "UTF-8";
	static final long THIRTY_DAYS_MS = 30L * (24L * 60L * 60L * 1000L);
	static final long FIFTEEN_DAYS_MS = 15L * (24L * 60L * 60L * 1000L);
    
    static LicenseManager getDefault () {
        return defaultInstance;
    }
    
    // Returns false as soon as either record has its flag set. Otherwise now must lie within
    // start..expiry of both records, and neither expiry may be more than 30 days ahead (15 when
    // isMobiOne). For example, start 10 days ago and expiry 20 days ahead passes; a clock set back
    // before start fails.
    boolean isLicensed (PluginVersionIdentifier version) {
        loadState(version);
        loadFromPluginPrefs(version);
    	if (fileRecord.isLicensed() || prefRecord.isLicensed()) {
    		return false;
    	}
		long now = System.currentTimeMillis();
		long fifteenDaysFromNow = now + FIFTEEN_DAYS_MS;
		long thirtyDaysFromNow = now + THIRTY_DAYS_MS;
		boolean ok = now >= fileRecord.getStart() && now <= fileRecord.getExpiry() &&
    				 now >= prefRecord.getStart() && now <= prefRecord.getExpiry();
    	if (ok) {
    		if (PlatformUtil.isMobiOne()) {
    			ok = fileRecord.getExpiry() <= fifteenDaysFromNow && prefRecord.getExpiry() <= fifteenDaysFromNow;
    		} else {
    			ok = fileRecord.getExpiry() <= thirtyDaysFromNow && prefRecord.getExpiry() <= thirtyDaysFromNow;
    		}
    	}
        if (!ok) {
        	// the current time or the stored dates are out of range:
        	// flag both records and save them, which keeps the trial locked
        	fileRecord.setLicensed(true);
        	prefRecord.setLicensed(true);
        	saveState();
        	savePluginPrefs();
        	return false;
        }
        return true;
    }
    
	// Both records take the earlier expiry; for example, 100 and 200 give 100, and the record
	// holding 200 is saved with 100. Storage is written only when the two values differed.
	Date getExpiryDate(PluginVersionIdentifier version) {
        loadState(version);
        loadFromPluginPrefs(version);
        long expiry1 = fileRecord.getExpiry();
        long expiry2 = prefRecord.getExpiry();
        long smallest;
        if (expiry1 < expiry2) {
            smallest = expiry1;
        } else {
            smallest = expiry2;
        }
        fileRecord.setExpiry(smallest);
        prefRecord.setExpiry(smallest);
        if (smallest != expiry1 || smallest != expiry2) {
        	saveState();
        	savePluginPrefs();
        }
        return new Date(smallest);
    }
    
    // The grace field holds the current time here, and getGraceStartDate reads it back as the
    // grace start.
    void startGracePeriod(PluginVersionIdentifier version) {
        loadState(version);
        loadFromPluginPrefs(version);
        long now = System.currentTimeMillis();
        fileRecord.setGraceExpiry(now);
        prefRecord.setGraceExpiry(now);
        saveState();
        savePluginPrefs();
        ViperCore.getDefault().log("Start Grace Period: " + new Date(now), IStatus.INFO);
    }
    
    Date getGraceStartDate (PluginVersionIdentifier version) {
        loadState(version);
        loadFromPluginPrefs(version);
        long date1 = fileRecord.getGraceExpiry();
        long date2 = prefRecord.getGraceExpiry();
		// The earliest set value wins. If neither record has one, the current time is used and
		// saved, so the first call fixes the start. For example, date1 UNSET and date2 = 500 gives
		// 500, and date1 is rewritten.
		long oldestDate = -1;
		if (date1 != LicenseRecord.UNSET && date2 != LicenseRecord.UNSET) {
			oldestDate = (date1 < date2) ? date1 : date2;
		} else if (date1 != LicenseRecord.UNSET) {
			oldestDate = date1;
		} else if (date2 != LicenseRecord.UNSET) {
			oldestDate = date2;
		} else {
			oldestDate = System.currentTimeMillis();
		}
        fileRecord.setGraceExpiry(oldestDate);
        prefRecord.setGraceExpiry(oldestDate);
        if (oldestDate != date1 || oldestDate != date2) {
        	saveState();
        	savePluginPrefs();
        }
        return new Date(oldestDate);
    }
    
	void resetLicense (PluginVersionIdentifier version) {
        loadState(version);
        loadFromPluginPrefs(version);
        // UNSET is left out by serialize, so the stored text loses its grace field.
        fileRecord.setGraceExpiry(LicenseRecord.UNSET);
        prefRecord.setGraceExpiry(LicenseRecord.UNSET);
        saveState();
        savePluginPrefs();
	}
    
    // The file is used while it is writable; otherwise the configuration-scope preferences are
    // used, and saveState makes the same choice.
    private void loadState (PluginVersionIdentifier version) {
    	if (canUseFile()) {
    		loadFromFile(version);
    	} else {
    		loadFromInstancePrefs(version);
    	}
    }
    
	private void loadFromFile(PluginVersionIdentifier version) {
		if (fileRecord != null) {
			return;
		}
        if (PlatformUtil.isMobiOne()) {
        	loadFromStorage(version);
        	return;
        }
		ensureFileLocated();
		// A missing file, or one no longer than the offset, has no stored record, so a fresh one
		// is created and written.
		if (!dataFile.exists() || dataFile.length() <= getDataOffset()) {
		    fileRecord = new LicenseRecord(version);			
			saveState();
		} else {			
		    try {
		        RandomAccessFile tfile = new RandomAccessFile(dataFile, "rw");
		        tfile.seek(getDataOffset());
		        byte[] buffer = new byte[bufferSize];
		        // Because length exceeds the offset, at least one byte is read, so len is not -1;
		        // at most 512 bytes are taken.
		        int len = tfile.read(buffer);
		        tfile.close();
		        byte[] data = new byte[len];
		        System.arraycopy(buffer, 0, data, 0, len);
		        
		        fileRecord = new LicenseRecord(data, version);
		        if (isVersionMismatch(version, fileRecord)) {
		        	fileRecord = new LicenseRecord(version);
		        }
			    // Writing straight back stores any replacement record and restores the file
			    // timestamp.
			    saveState();
		    } catch (Exception e) {
		        // Any failure, including opening or parsing, is reported with this generic
		        // message.
		        throw new PrivavikCoreRTException("Invalid thread state detected on read.");
		    }		    
		}
	}
	
    private void loadFromStorage(PluginVersionIdentifier version) {
		if (fileRecord != null) {
			return;
		}
		String data = readStorage();
		// The storage text is trimmed and empty when nothing was returned, so an empty or null
		// value means no record exists.
		if (PlatformUtil.isNullOrEmpty(data)) {
			// nothing stored yet: start a new record and store it
		    fileRecord = new LicenseRecord(version);			
			saveToStorage();
		} else {			
		    try {
		        String lets = LicenseUtil.rotateLetters(data);
		        fileRecord = new LicenseRecord(lets.getBytes(), version);
				// a record written by an earlier version is replaced by a fresh one
		        if (isVersionMismatch(version, fileRecord)) {
		        	fileRecord = new LicenseRecord(version);
		        }
		        saveToStorage();
		    } catch (Exception e) {
		        throw new PrivavikCoreRTException("Invalid thread state detected on read.");
		    }		    
		}
	}

	private void loadFromPluginPrefs(PluginVersionIdentifier version) {
		if (prefRecord != null) {
			return;
		}
		initStorageKey();
		boolean hasPluginPrefs = hasPluginPref();
		if (!hasPluginPrefs) {
			// With no stored copy, the second record becomes a copy of the primary one, which must
			// already be loaded.
			prefRecord = new LicenseRecord(fileRecord);
			savePluginPrefs();
		} else {
		    try {
		        String lets = ResourcesPlugin.getPlugin().getPluginPreferences().getString(prefKey);
		        // The same transform that savePluginPrefs applies before storing.
		        lets = LicenseUtil.rotateLetters(lets);
		        prefRecord = new LicenseRecord(lets.getBytes(), version);
				// a record written by an earlier version is replaced by a fresh one
		        if (isVersionMismatch(version, prefRecord)) {
		        	prefRecord = new LicenseRecord(version);
		        }
		    	savePluginPrefs();
		    } catch (Exception e) {
		        throw new PrivavikCoreRTException("Invalid thread state detected on re-read.");
		    }		    
		}
	}
	
	private void loadFromInstancePrefs(PluginVersionIdentifier version) {
		if (fileRecord != null) {
			return;
		}
		if (!hasMainPrefs()) {
			fileRecord = new LicenseRecord(version);
			saveInstancePrefs();
		} else {
		    try {
		    	String base64 = getInstancePrefs().get(getMainPrefKeyName(), null);
		        // Decoding runs in the reverse order of saveInstancePrefs: Base64 first, then the
		        // letter transform.
		        String lets = new String(Base64.decode(base64));
		        lets = LicenseUtil.rotateLetters(lets);
		        fileRecord = new LicenseRecord(lets.getBytes(), version);
				// a record written by an earlier version is replaced by a fresh one
		        if (isVersionMismatch(version, fileRecord)) {
		        	fileRecord = new LicenseRecord(version);
		        }
		        saveInstancePrefs();
		    } catch (Exception e) {
		        throw new PrivavikCoreRTException("Invalid main thread state detected on re-read.");
		    }		    
		}
	}

	private boolean hasPluginPref() {
		return ResourcesPlugin.getPlugin().getPluginPreferences().contains(prefKey);
	}

	// Writes the primary record to whichever place loadState read it from.
	void saveState () {
    	if (canUseFile()) {
    		byte[] serialization = fileRecord.serialize();
    		writeFile(serialization);
    	} else {
    		saveInstancePrefs();
    	}
    }
    
    protected void writeFile(byte[] serialization) {
        if (PlatformUtil.isMobiOne()) {
        	saveToStorage();
        	return;
        }
    	try {
	        RandomAccessFile tfile = new RandomAccessFile(dataFile, "rw");
	        tfile.seek(getDataOffset());
	        tfile.write(serialization);
	        // Truncating at the end of the new text drops the tail of a longer earlier record,
	        // which the next read would otherwise pick up.
	        tfile.setLength(tfile.getFilePointer());
	        tfile.close();
			dataFile.setLastModified(fileModified);
        } catch (Exception e) {
            throw new PrivavikCoreRTException("Invalid thread state detected on write.");
        }		    
	}
	
	private void savePluginPrefs() {
	    try {
	    	Plugin plugin = ResourcesPlugin.getPlugin();
	    	plugin.getPluginPreferences().setValue(prefKey, LicenseUtil.rotateLetters(new String(prefRecord.serialize())));
	    	plugin.savePluginPreferences();
	    } catch (Exception e) {
	        throw new PrivavikCoreRTException("Invalid thread state detected on update.");
	    }
	}

	protected void saveInstancePrefs() {
	    try {
	    	IEclipsePreferences preferences = getInstancePrefs();
	    	preferences.put(getMainPrefKeyName(), Base64.encodeToString(LicenseUtil.rotateLetters(new String(fileRecord.serialize())).getBytes(), false));
	    	preferences.flush();
	    } catch (Exception e) {
	        throw new PrivavikCoreRTException("Invalid main thread state detected on update.");
	    }
		
	}
	
	private void saveToStorage() {
		writeStorage(LicenseUtil.rotateLetters(new String(fileRecord.serialize())));
	}

	private String readStorage() {
		if (!libraryLoaded) {
			try {
				// Failures are only printed; the Storage calls below still run.
				System.loadLibrary("storage32.dll");
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				libraryLoaded = true;
			}
		}
		byte[] bytes = Storage.loadData();
		String data = "";
		try {
			data = bytes == null ? "" : new String(bytes, CHARSET_NAME).trim();
		} catch (UnsupportedEncodingException e) {
			ViperCore.getDefault().log(e);
		}
		return data;
	}

	private void writeStorage(String data) {
		try {
			Storage.saveData(data.getBytes(CHARSET_NAME));
		} catch (UnsupportedEncodingException e) {
			ViperCore.getDefault().log(e);
		}
	}
	
	// The path is built by transforming two byte strings and asking PlatformUtil for an artifact
	// path; a null path aborts with an exception.
	byte[] getBasePathBytes () {
        byte[] sb = { 98, 101, 116, 46, 114, 112, 121, 118, 99, 102, 114, 46, 99, 121, 110, 103, 115, 98, 101, 122
        };
        String reg = new String(sb);
        byte[] sf = { 114, 112, 121, 118, 99, 102, 114, 56, 55, 46, 116, 118, 115
        };
        String regno = new String(sf);
		String path = PlatformUtil.getSystemPathForPluginArtifact(LicenseUtil.rotateLetters(reg), LicenseUtil.rotateLetters(regno));
		if (path == null) {
			throw new PrivavikCoreRTException("ECLIPSE_HOME is undefined.");
		} else {
			return LicenseUtil.rotateLetters(path).getBytes();
		}
	}
	
	// The file is located only once. If it is not found, this throws, so canUseFile returns false
	// only for a located file that has since vanished or is not writable.
	void ensureFileLocated () {
		if (dataFile != null) {
			return;
		}
		if (tryLocateFile(getBasePathBytes())) {
			return;
		} 
		throw new PrivavikCoreRTException("Invalid Eclipse Base Version.");		
	}
 
	// Bytes before this offset are never written; reads and writes both seek here first.
	long getDataOffset () {
		return 2377;
	}

	private boolean tryLocateFile (byte[] basePathBytes) {
		String basePath = LicenseUtil.rotateLetters(new String(basePathBytes));
		File file = new File(basePath);
		// Only an existing, non-empty file is accepted.
		if (file.exists() && file.length() > 0L) {
			dataFile = file;
			fileModified = file.lastModified();
			return true;
		}
		return false;
	}
	
	// The key depends on the platform variant and is computed once, then reused.
	private void initStorageKey() {
		if (prefKey == null) {
			byte[] sk = null;
			if (PlatformUtil.isMobiOne()) {
				sk = new byte[] { 98, 101, 116, 46, 114, 112, 121, 118, 99, 102, 114, 46, 101, 114, 102, 98, 104, 101,
				 112, 114, 102, 46, 114, 115, 102, 46, 99, 101, 118, 105, 110, 103, 114, 120, 114, 108
				};
			} else if (PlatformUtil.isWebclipse()) {
				sk = new byte[] { 98, 101, 116, 46, 114, 112, 121, 118, 99, 102, 114, 46, 119, 113, 103, 46, 112, 98
				, 101, 114, 46, 118, 97, 103, 114, 101, 115, 110, 112, 114, 83, 98, 101, 122, 110, 103, 73
				, 114, 101, 102, 118, 98, 97
				};
		    } else {
				sk = new byte[] { 98, 101, 116, 46, 114, 112, 121, 118, 99, 102, 114, 46, 119, 113, 103, 46, 112, 98
				, 101, 114, 46, 112, 121, 110, 102, 102, 83, 98, 101, 122, 110, 103, 73, 114, 101, 102, 118
				, 98, 97
				};
		    }
			prefKey = LicenseUtil.rotateLetters(new String(sk));
		}
	}
    
    // The version's major and minor parts are compared with the record's. A null record or a
    // higher current major version means a mismatch. For example, record 4.2 against 5.0
    // mismatches, record 6.0 against 5.9 is kept, and record 5.5 against 5.6 is kept.
    private boolean isVersionMismatch(PluginVersionIdentifier version,
			LicenseRecord record) {
		if (record == null) {
			return true;
		}
		
		int recordMajor = record.getMajorVersion();
		int recordMinor = record.getMinorVersion();
		int versionMajor = version.getMajorComponent();
		int versionMinor = version.getMinorComponent();
		
		if (recordMajor == versionMajor && recordMinor == versionMinor) {
			return false;
		}

		if (versionMajor > recordMajor) {
			return true;
		}	
		
		// Outside isMobiOne, a 5.x record with minor below 5 is also replaced under a 5.4 or later
		// version; for example, record 5.3 against 5.4 mismatches.
		if (!PlatformUtil.isMobiOne() && recordMajor == 5 && recordMinor < 5 && versionMajor == 5 && versionMinor >= 4) {
			return true;
		}
		
		return false;
	}
    
    // Chosen by PlatformUtil.isWebclipse() and cached after the first call.
    private String getMainPrefKeyName() {
    	if (mainPrefKey == null) {
    		byte[] key = null;
    		if (PlatformUtil.isWebclipse()) {
    			key = new byte[] {
    					69, 82, 80, 82, 65, 71, 95, 74, 66, 69, 88, 70, 67, 78, 80, 82, 95, 84, 72, 86, 81
    			};
    		} else {
    	        key = new byte[] { 
    	        		89, 78, 70, 71, 95, 
    	        		74, 66, 69, 88,  
    	        		70, 67, 78, 80, 82, 
    	        		95, 84, 72, 86, 81
    	        		};		
    		}
    		mainPrefKey = LicenseUtil.rotateLetters(new String(key));
    	}
    	return mainPrefKey;
    }
	
	// A stored value under the main key, of any content, counts as present.
	protected boolean hasMainPrefs() {
		IEclipsePreferences prefs = getInstancePrefs();
		String enc = prefs.get(getMainPrefKeyName(), null);
		if (enc != null) {
			return true;
		}
		return false;
	}

	protected IEclipsePreferences getInstancePrefs() {
		return ConfigurationScope.INSTANCE.getNode("org.eclipse.ui.ide"); //$NON-NLS-1$
	}

	protected boolean canUseFile() {
		ensureFileLocated();
		if (dataFile == null || !dataFile.exists() || !dataFile.canWrite()) {
			return false;
		}
		return true;
	}

    private static class LicenseRecord {
        
        static final long UNSET = -1;
        
    	private long start;
        private long expiry;
        private boolean licensed;
        private int majorVersion;
        private int minorVersion;
        private int serviceVersion;
        private long graceExpiry = UNSET;
        
        /**
         * A fresh record starts now and expires 30 days later, or 15 days when isMobiOne.
         */
        LicenseRecord (PluginVersionIdentifier version) {
        	resetWithVersion(version);
        }
        
    	LicenseRecord(LicenseRecord other) {
    		this.start = other.start;
    		this.expiry = other.expiry;
    		this.licensed = other.licensed;
    		this.majorVersion = other.majorVersion;
    		this.minorVersion = other.minorVersion;
    		this.serviceVersion = other.serviceVersion;
    		this.graceExpiry = other.graceExpiry;
		}

		/**
		 * Data shorter than 10 bytes, text not starting with "GA", or any parse error yields a
		 * fresh record. The tokens are read in the order serialize writes them, and the grace
		 * value is optional.
		 */
		LicenseRecord (byte[] data, PluginVersionIdentifier version) {
            if (data == null || data.length < 10) {
            	resetWithVersion(version);
            	return;
            }
            String str = new String(data);
            if (!str.startsWith("GA")) {
            	resetWithVersion(version);
            	return;
            }
            try {
                StringTokenizer tokens = new StringTokenizer(str, "|");
                tokens.nextToken(); // skip first
                this.start = Long.parseLong(tokens.nextToken());
                this.expiry = Long.parseLong(tokens.nextToken());
                this.licensed = Boolean.valueOf(tokens.nextToken()).booleanValue(); 
                this.majorVersion = Integer.valueOf(tokens.nextToken()).intValue();
                this.minorVersion = Integer.valueOf(tokens.nextToken()).intValue(); 
                this.serviceVersion = Integer.valueOf(tokens.nextToken()).intValue(); 
                if (tokens.hasMoreTokens()) { 
                    this.graceExpiry = Long.parseLong(tokens.nextToken());
                }
            } catch (Throwable t) {
            	resetWithVersion(version);
            	return;
            }
        }
        
        /**
         * Produces, for example, "GA|1000|2000|false|5|4|0", with "|" and the grace value appended
         * only when it is set.
         */
        byte[] serialize () {
        	StringBuffer sb = new StringBuffer(256);
        	sb.append("GA").append("|");
        	sb.append(String.valueOf(start)).append("|");
        	sb.append(String.valueOf(expiry)).append("|");
        	sb.append(String.valueOf(licensed)).append("|");
        	sb.append(String.valueOf(majorVersion)).append("|");
        	sb.append(String.valueOf(minorVersion)).append("|");
        	sb.append(String.valueOf(serviceVersion));
            if (graceExpiry != UNSET) {
            	sb.append("|").append(String.valueOf(graceExpiry));
            }
            return sb.toString().getBytes();
        }
        
        long getExpiry () {
            return expiry;
        }
        
        long getStart () {
            return start;
        }
        
        boolean isLicensed() {
            return licensed;
        }
        
        void setExpiry (long expiry) {
            this.expiry = expiry;
        }
        
        void setStart (long start) {
            this.start = start;
        }
        
        void setLicensed (boolean licensed) {
            this.licensed = licensed;
        }
        
        int getMajorVersion () {
        	return majorVersion;
        }
        
        int getMinorVersion () {
        	return minorVersion;
        }
        
        int getServiceVersion () {
        	return serviceVersion;
        }
        
        long getGraceExpiry () {
            return graceExpiry;
        }
        
        void setGraceExpiry (long graceExpiry) {
            this.graceExpiry = graceExpiry;
        }
        
        void setVersion(PluginVersionIdentifier version) {
        	this.majorVersion = version.getMajorComponent();
        	this.minorVersion = version.getMinorComponent();
        	this.serviceVersion = version.getServiceComponent();
		}
        
        void resetWithVersion (PluginVersionIdentifier version) {
        	setVersion(version);
        	start = System.currentTimeMillis();
        	if (PlatformUtil.isMobiOne()) {
        		expiry = start + FIFTEEN_DAYS_MS;
        	} else {
        		expiry = start + THIRTY_DAYS_MS;
        	}        	
        }
    }
}
