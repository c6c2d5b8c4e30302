/*
 * Static helpers for importing and exporting. They keep most-recent-first history lists capped at
 * five entries and split a newline-separated preference value into paths. They also load a
 * NewXMLObjectCache from one file, or from two fixed files under a workspace metadata folder, and
 * prepend an XML comment to a file in place. The methods share no state beyond constants, and the
 * private constructor prevents instances.
 */
package com.privavik.eclipse.sqlexplorer.utils;

import com.privavik.eclipse.core.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import net.sourceforge.dorlaria.fw.util.DuplicateObjectException;
import net.sourceforge.dorlaria.fw.xml.NewXMLObjectCache;
import net.sourceforge.dorlaria.fw.xml.XMLException;

public class ImportExportUtils {
    private static final int HISTORY_LENGTH = 5;

    public static final String VERSION = "1.0";
    
    public static final int FROM_FILE = 1;
    public static final int FROM_WORKSPACE = 2;
    
    public static final String METADATA_LOCATION = "/.metadata/.plugins/com.privavik.eclipse.sqlexplorer";
    
    private ImportExportUtils() {        
    }

    /**
     * Works on a modifiable copy of the array, so the caller's array is left unchanged and a new
     * array is returned. Arrays.asList gives a fixed-size list, which is why it is wrapped in an
     * ArrayList before the list version removes and inserts.
     */
    public static String[] addToHistory(String[] history, String newEntry) {
        ArrayList l = new ArrayList(Arrays.asList(history));
        addToHistory(l, newEntry);
        String[] r = new String[l.size()];
        l.toArray(r);
        return r;
    }

    /**
     * Removes the first equal occurrence of newEntry, inserts it at index 0, then drops at most
     * one entry at index HISTORY_LENGTH. Example: [a,b,c,d,e] plus "f" becomes [f,a,b,c,d,e] and
     * loses "e", while plus "c" becomes [c,a,b,d,e] with nothing dropped. A list already longer
     * than five loses at most one entry per call. The list must support remove and add.
     */
    public static void addToHistory(List history, String newEntry) {
        history.remove(newEntry);
        history.add(0, newEntry);
        if (history.size() > HISTORY_LENGTH) {
            history.remove(HISTORY_LENGTH);
        }
    }

    /**
     * Returns null, not an empty list, when Util.isNullOrEmpty accepts prefValue. StringTokenizer
     * skips empty lines, so "a\n\nb" with max 5 gives [a, b], and a max of zero or less gives an
     * empty list.
     */
    public static List decodeStoredWorkspacePaths(int max, String prefValue) {
        if (Util.isNullOrEmpty(prefValue)) {
            return null;
        }
        List paths = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(prefValue, "\n");
        for (int i = 0; i < max && tokenizer.hasMoreTokens(); i++) {
            paths.add(tokenizer.nextToken());
        }
        return paths;
    }

	public static NewXMLObjectCache getDataCache(int sourceId, String path) throws FileNotFoundException, XMLException, DuplicateObjectException {

		NewXMLObjectCache cache = new NewXMLObjectCache();

		// Any other sourceId matches neither case and returns an empty, unloaded cache. The
		// workspace case loads the drivers file before the profiles file into the same cache, and
		// an exception from the first load skips the second.
		switch (sourceId) {
			
			case FROM_FILE:
				cache.load(path);
				break;
				
			case FROM_WORKSPACE:
				cache.load(getMetadataLocation(path) + "/SQLDrivers.xml");
				cache.load(getMetadataLocation(path) + "/ConnectionProfiles.xml");
				break;
		}

		return cache;
	}
    
	/**
	 * Plain concatenation with a leading-slash suffix, so a path ending in a separator gives a
	 * doubled slash.
	 */
	public static String getMetadataLocation(String path) {
		return path + METADATA_LOCATION;
	}

    public static void addXMLComment(File file, String comment) throws FileNotFoundException, IOException
    {
        // A null file, a null comment or an empty comment leaves the file untouched.
        if (file!=null && comment!=null && comment.length() != 0) {
            String newFileContent = "";
            //read the file content
            FileInputStream istr = new FileInputStream(file);
            InputStreamReader irdr = new InputStreamReader(istr);
            char[] data = new char[(int)file.length()];
            // the file length is in bytes, so fewer chars may be decoded
            int length = 0;
            int count;
            try {
                // Stops when the buffer is full or read returns -1, and length records how many
                // chars were actually decoded.
                while (length < data.length && (count = irdr.read(data, length, data.length - length)) > 0) {
                    length += count;
                }
            } finally {
                // The reader is closed before the same file is reopened by FileOutputStream, which
                // truncates it.
                irdr.close();
            }
            
            newFileContent += "<!--\n";
            newFileContent += comment;
            newFileContent += "\n-->\n\n";
            newFileContent += new String(data, 0, length);
            
            // write the file content to file
            FileOutputStream ostr = new FileOutputStream(file);
            // The reader and writer both use the platform default charset, so the content
            // round-trips in that encoding.
            OutputStreamWriter owtr = new OutputStreamWriter(ostr);
            try {
                owtr.write(newFileContent, 0, newFileContent.length());
            } finally {
                owtr.close();
            }
        }
    }
}
