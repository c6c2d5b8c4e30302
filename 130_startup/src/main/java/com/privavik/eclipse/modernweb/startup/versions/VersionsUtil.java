/*
 * Static helpers for version strings: a direct, blocking fetch of version names from a JSON
 * endpoint's time object, a major-number extractor, a default-marker test, and a
 * segment-by-segment comparator that understands dash suffixes.
 */
package com.privavik.eclipse.modernweb.startup.versions;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.modernweb.startup.ModernWebStartupPlugin;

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
   * Opens the URL directly rather than through the proxy-aware connection the jobs use, and
   * returns null, not an empty array, on any failure, including a document without a time object.
   */
  public static String[] loadVersionsSync(String url) {
    try {
      try (InputStream is = new URL(url).openStream();
          BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));) {
        String text = readAll(rd);

        JsonValue value = Json.parse(text);
        JsonValue timeVal = value.asObject().get("time");
        JsonObject timeObj = timeVal.asObject();

        List<String> result = loadVersions(timeObj);
        return result.toArray(new String[result.size()]);
      }
    } catch (Exception e) {
      ModernWebStartupPlugin.log(e);
    }
    return null;
  }

  protected static List<String> loadVersions(JsonObject timeObj) {
    List<String> result = new ArrayList<String>();
    for (JsonObject.Member member : timeObj) {
      String name = member.getName();
      name = name.trim();
      if (!name.isEmpty() && Character.isDigit(name.charAt(0))) {
        result.add(name);
      }
    }
    return result;
  }

  public static String readAll(Reader rd) throws IOException {
    StringBuilder sb = new StringBuilder();
    int cp;
    while ((cp = rd.read()) != -1) {
      sb.append((char) cp);
    }
    return sb.toString();
  }

  /**
   * "12.3.1" gives 12; a non-numeric first segment such as "v12", or an input like "." that splits
   * into no segments, gives -1.
   */
  public static int getMajor(String version) {
    String[] segments = version.split("\\.");
    if (segments.length > 0) {
      try {
        return Integer.parseInt(segments[0]);
      } catch (NumberFormatException e) {
      }
    }
    return -1;
  }

  /**
   * Treats null, "" and the literal DEFAULT_VER_CONSTANT as the default marker; a whitespace-only
   * string is not.
   */
  public static boolean isDefault(String version) {
    return (version == null) || (version.isEmpty())
        || ("DEFAULT_VER_CONSTANT".equals(version));
  }

  public static int compare(String ver1, String ver2) {
    // The identity check covers the both-null case; a null sorts below any non-null string.
    if (ver1 == ver2)
      return 0;
    if (ver2 == null)
      return 1;
    if (ver1 == null)
      return -1;
 
    String[] parts1 = ver1.split("\\.");
    String[] parts2 = ver2.split("\\.");

    for (int i = 0, length = Math.max(parts1.length, parts2.length); i < length; i++) {
      //try to compare numbers
      try {
        String suffix1 = "", suffix2 = "";
        
        // Missing segments count as 0, so "1.2" and "1.2.0" compare equal.
        String part1 = i < parts1.length ? parts1[i] : "0";
        String part2 = i < parts2.length ? parts2[i] : "0";
        
        int idx = part1.indexOf('-');
        // A dash after at least one character splits off a suffix, so "0-beta" becomes 0 and
        // "-beta".
        if (idx > 0) {
          suffix1 = part1.substring(idx);
          part1 = part1.substring(0, idx);
        }
        
        idx = part2.indexOf('-');
        if (idx > 0) {
          suffix2 = part2.substring(idx);
          part2 = part2.substring(0, idx);
        }  
        
        int thisPart = Integer.parseInt(part1);
        int thatPart = Integer.parseInt(part2);
        
        if (thisPart < thatPart)
          return -1;
        if (thisPart > thatPart)
          return 1;

        // With equal numbers and a suffix on only one side, the unsuffixed side ranks higher:
        // "1.0.0-beta" vs "1.0.0" gives -1. Two suffixes compare as plain strings.
        if (suffix1.isEmpty() && !suffix2.isEmpty()) {
          return 1;
        } else if (suffix2.isEmpty() && !suffix1.isEmpty()) {
          return -1;
        }
        
        int comparisonRes = suffix1.compareTo(suffix2);
        if (comparisonRes != 0) {
          return comparisonRes;
        }
      } catch (NumberFormatException e) {
        // A non-numeric segment falls back to string comparison, with a missing segment as "":
        // "1.x" vs "1.2" compares "x" to "2" and returns a positive value.
        String thisPart = i < parts1.length ? parts1[i] : "";
        String thatPart = i < parts2.length ? parts2[i] : "";
        int res = thisPart.compareTo(thatPart);
        if (res != 0)
          return res;
      }
    }

    return 0;
  }
  
}
