/*
 * Static helpers for version strings. loadVersionsSync fetches a JSON document from a URL, reads
 * it whole through readAll, and hands its time object to loadVersions, which keeps the member
 * names that start with a digit. The other methods each work on a single version string: getMajor
 * and the two extract methods pull leading numbers, isDefault flags unset values, and compare
 * orders two dotted versions part by part. No state is kept between calls, so they can be made in
 * any order.
 */
package com.privavik.eclipse.code.common.core.versions;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.code.common.core.internal.CodeCommonCore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class VersionsUtil {

    /**
     * Blocks on the network read, and returns null instead of throwing on any failure, so callers
     * must check for null.
     */
    public static String[] loadVersionsSync(String url)  {
        try(InputStream is = new URL(url).openStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")))){
            String str = readAll(rd);
            JsonValue value = Json.parse(str);
            // A missing time member makes get return null, and a non-object makes asObject throw;
            // both end in the catch below and are logged.
            JsonObject timeObj = value.asObject().get("time").asObject();
            List<String> result = loadVersions(timeObj);
            return result.toArray(new String[result.size()]);
        }catch(Exception exc) {
            CodeCommonCore.getDefault().log(exc);
        }
        return null;
    }

    /**
     * Keys are trimmed and kept in the object's member order, so a key such as "created" is
     * dropped while "1.0.0" is kept.
     */
    protected static List<String> loadVersions(JsonObject timeObj) {
        List<String> result = new ArrayList<>();
        for(JsonObject.Member jsonValue:timeObj) {
            String name = jsonValue.getName().trim();
            if(!name.isEmpty() && Character.isDigit(name.charAt(0))) {
                result.add(name);
            }
        }
        return result;
    }

    public static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Reads one char at a time until read gives -1 at the end of the stream.
        for(int cp;(cp=rd.read())!=-1;){
            sb.append((char)cp);
        }
        return sb.toString();
    }

    /**
     * Parses only the text before the first dot: "4.2.1" gives 4, while "x.1" or "4-beta.1" give
     * -1 because parseInt fails.
     */
    public static int getMajor(String version) {
        String[] segments = version.split("\\.");
        if(segments.length>0) {
            try {
                return Integer.parseInt(segments[0]);
            }catch(NumberFormatException nfe) {
                //ignore
            }
        }
        return -1;
    }
    public static boolean isDefault(String version) {
        if(version==null || version.isEmpty() || "DEFAULT_VER_CONSTANT".equals(version)) {
            return true;
        }
        return false;
    }

    public static int compare(String ver1, String ver2) {
        // Identical references, two nulls included, are equal; otherwise a null ranks below any
        // version.
        if(ver1==ver2) {
            return 0;
        }

        if(ver2==null) {
            return 1;
        } else if(ver1==null) {
            return -1;
        }

        String[] parts1 = ver1.split("\\.");
        String[] parts2 = ver2.split("\\.");
        // The shorter version is padded with "0" parts, so "1.2" and "1.2.0" compare as equal.
        int length = Math.max(parts1.length, parts2.length);
        for(int i = 0;i < length;i++) {
            try {
                String suffix1 =  "";
                String suffix2 =  "";

                String part1 = i < parts1.length ? parts1[i] : "0";
                String part2 = i < parts2.length ? parts2[i] : "0";

                int idx = part1.indexOf('-');
                // With idx > 0, a part that starts with '-' keeps its dash, fails parseInt and
                // falls to the text comparison.
                if(idx > 0) {
                    suffix1 = part1.substring(idx);
                    part1 = part1.substring(0, idx); 
                }

                idx = part2.indexOf('-');
                if(idx > 0) {
                    suffix2 = part2.substring(idx);
                    part2 = part2.substring(0, idx); 
                }

                int thisPart1 = Integer.parseInt(part1);
                int thatPart1 = Integer.parseInt(part2);
                if(thisPart1 < thatPart1) {
                    return -1;
                }else if(thisPart1 > thatPart1) {
                    return 1;
                }else if(suffix1.isEmpty() && !suffix2.isEmpty()) {
                    return 1;
                }else if(suffix2.isEmpty() && !suffix1.isEmpty()) {
                    return -1;
                }else {
                    // Two suffixes compare as plain strings, so "-alpha" ranks below "-beta", and
                    // the result may be any negative or positive value.
                    int comparisonRes = suffix1.compareTo(suffix2);
                    if(comparisonRes==0) {
                        continue;
                    }else {
                        return comparisonRes;
                    }
                }
            }catch(NumberFormatException nfe) {
                //compare text parts
                String thisPart = i < parts1.length ? parts1[i] : "";
                // Here missing parts become empty strings rather than "0", and each whole part,
                // suffix included, is compared as text.
                String thatPart = i < parts2.length ? parts2[i] : "";

                int res =  thisPart.compareTo(thatPart);
                if(res!=0) {
                    return res;
                }else {
                    continue;
                }
            }
        }
        return 0;
    }


    /**
     * Reads the leading digits after trimming: "12.4" and "12abc" give 12, and "v12" gives 0; a
     * digit run too long for an int throws NumberFormatException.
     */
    public static int extractMajorVersion(String ver) {
        ver = ver.trim();
        int idx = 0;
        while(idx < ver.length() && Character.isDigit(ver.charAt(idx))) idx++;
        if(idx > 0) {
            return Integer.parseInt(ver.substring(0, idx));
        }
        return 0;
    }

    /**
     * Takes the digits that lead the second dot-separated part: "1.20-beta" gives 20, while "1" or
     * "1.x" give 0.
     */
    public static int extractMinorVersion(String ver) {
        String[] splitted = ver.split("\\.");
        if(splitted.length > 1) {
            ver = splitted[1].trim();
            int idx = 0;
            while(idx < ver.length() && Character.isDigit(ver.charAt(idx))) idx++;
            if(idx > 0) {
                return Integer.parseInt(ver.substring(0, idx));
            }
        }
        return 0;
    }
}
