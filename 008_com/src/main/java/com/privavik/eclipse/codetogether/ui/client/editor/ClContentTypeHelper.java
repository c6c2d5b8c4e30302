/*
 * Maps file names to Eclipse content types using a JSON file bundled with the plug-in. The class
 * initializer reads its "files.associations" object into a map keyed by lowercased pattern.
 * getContentTypes turns a name into a content type id and returns that type followed by its chain
 * of base types. If loading fails, available is false and getContentTypes returns null.
 */
package com.privavik.eclipse.codetogether.ui.client.editor;

import com.privavik.eclipse.codetogether.api.CoreServices;
import com.privavik.eclipse.codetogether.ui.client.Activator;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;

public class ClContentTypeHelper {

  /**
   * Keys are lowercased at load time, so lookups lowercase the file name as well.
   */
  private static final Map<String, String> contentTypeMappings = new LinkedHashMap<>();

  static boolean available = true;
  static {
    try {
      try (InputStream in = Activator.getDefault().getBundle().getEntry("/languages/languages.json").openStream()) {
        JsonObject languages = new JsonParser().parse(new InputStreamReader(in)).getAsJsonObject();
        JsonObject files = languages.get("files.associations").getAsJsonObject();
        for (String next : files.keySet()) {
          contentTypeMappings.put(next.toLowerCase(), files.get(next).getAsString());
        }
      } 
    } catch (Throwable t) {
      // Falls back to printing the stack trace if logging itself throws, for example when
      // CoreServices is not ready.
      try { 
        CoreServices.instance().log(t);
      } catch (Exception ex) {
        t.printStackTrace();
      }
      available = false;
    }
  }  
  
  public static IContentType[] getContentTypes(String fileName) {
    if (!available) {
      return null;
    }
    
    Set<IContentType> contentTypes = new LinkedHashSet<IContentType>();
    Queue<IContentType> types = new LinkedList<IContentType>();

    String contentType = "com.privavik.eclipse.codetogether.type";
    // loc > 0 skips names with no dot and names whose only dot is the first character. Example:
    // "Main.JAVA" gives loc 4 and mask "*.java"; if the map holds L for that mask, the id becomes
    // the prefix plus "." plus L.
    int loc = fileName.lastIndexOf('.');
    if (loc > 0) {
      String mask = "*" + fileName.toLowerCase().substring(loc);
      String lang = contentTypeMappings.get(mask);
      if (lang != null) {
        contentType = "com.privavik.eclipse.codetogether.type." + lang;
      }
    }

    // An exact whole-name match is checked after the extension, so it takes precedence; with
    // neither match the base id is used.
    String lang = contentTypeMappings.get(fileName.toLowerCase());
    if (lang != null) {
      contentType = "com.privavik.eclipse.codetogether.type." + lang;
    }
    types.add(Platform.getContentTypeManager().getContentType(contentType));

    // Walks the base types breadth-first; the LinkedHashSet drops repeats and keeps the most
    // specific type first.
    while (!types.isEmpty()) {
      IContentType type = types.poll();
      contentTypes.add(type);
      IContentType parent = type.getBaseType();
      if (parent != null)
        types.add(parent);
    }

    return contentTypes.toArray(new IContentType[contentTypes.size()]);
  }

}
