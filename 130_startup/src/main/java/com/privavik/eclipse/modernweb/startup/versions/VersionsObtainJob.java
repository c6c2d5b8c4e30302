/*
 * Background job that gathers version names from one or more URLs, falling back to a JSON file
 * bundled with the plugin when every URL yields nothing, and reports the list to an
 * IVersionCallback. run reads each URL in turn through the platform's proxy-aware connection,
 * parses the JSON and keeps member names under the versions object that start with a digit. A live
 * result goes to versionsObtained and a bundled one to cachedVersionsObtained. Subclasses supply
 * only the bundled file path, and simpleRun lets an executor thread run the same logic outside the
 * job manager.
 */
package com.privavik.eclipse.modernweb.startup.versions;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.core.PlatformCommonCore;
import com.privavik.eclipse.modernweb.startup.ModernWebStartupPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract  class VersionsObtainJob extends Job {

  public static final String VERSIONS_PROP = "versions";
  
  private IVersionCallback callback;
  private String[]         urls;

  /**
   * Marked as a system, non-user job so it runs without appearing as a user-initiated task in the
   * progress UI.
   */
  public VersionsObtainJob(IVersionCallback callback, String... urls) {
    super("Obtain Angular CLI versions");
    this.callback = callback;
    this.urls = urls;
    setUser(false);
    setSystem(true);
  }

  public IStatus simpleRun() {
    return run(new NullProgressMonitor());
  }
  
  @Override
  protected IStatus run(IProgressMonitor monitor) {
    List<String> result = new ArrayList<String>();
    try {
      // Results from all URLs are concatenated in order with duplicates kept; a failing URL
      // contributes an empty list rather than stopping the loop.
      for(String url: urls) {
        result.addAll(obtainVersions(url));
      }
      
      if (result.isEmpty()) {
        //attempt to obtain cached versions
        result.addAll(obtainCachedVersions());
        callback.cachedVersionsObtained(result.toArray(new String[result.size()]));
      } else {
        callback.versionsObtained(result.toArray(new String[result.size()]));
      }

    } catch (IOException e) {
      // Only the bundled-file read can throw IOException here; then neither callback method is
      // called, and the job still reports OK.
      ModernWebStartupPlugin.log(e);
    }

    return Status.OK_STATUS;
  }

  /**
   * Before any request, makes sure the default versions have been fetched; that fetch happens
   * once, under the fetcher's lock.
   */
  private List<String> obtainVersions(String url)
      throws MalformedURLException, IOException {
    // make sure default versions are detected
    DefaultVersionsFetcher.getInstance().obtainDefaultVersions();

    try {
      // obtain proxy data

      IProxyData proxyData = PlatformCommonCore.getDefault().getProxyData();

      URLConnection connection = PlatformCommonCore.getDefault()
          .createURLConnection(new URL(url),
              proxyData);

      try (BufferedReader rd = new BufferedReader(
          new InputStreamReader(connection.getInputStream(),
              Charset.forName("UTF-8")))) {
        String text = readAll(rd);

        JsonValue value = Json.parse(text);
        return loadVersions(value);
      }
    } catch (Exception e) {
      // Any failure, including a document without a versions object, is logged and yields an empty
      // list, which lets run fall back to the bundled file.
      ModernWebStartupPlugin.log(e);
    }

    return Collections.emptyList();
  }

  protected List<String> loadVersions(JsonValue value) {
    JsonValue timeVal = value.asObject().get(VERSIONS_PROP);
    JsonObject timeObj = timeVal.asObject();

    List<String> result = new ArrayList<String>();
    for (JsonObject.Member member : timeObj) {
      String name = member.getName();
      name = name.trim();
      // For {"versions":{"1.0.0":..., " 1.1.0 ":..., "latest":...}} this returns ["1.0.0",
      // "1.1.0"]: names are trimmed and kept only if they start with a digit, in member order.
      if (!name.isEmpty() && Character.isDigit(name.charAt(0))) {
        result.add(name);
      }
    }
    return result;
  }
  
  protected InputStream readCachedFile(String fileName) {
    // read the file bundled with the plugin
    URL url = Platform.getBundle("com.privavik.eclipse.modernweb.startup").getEntry(fileName);
    // A missing bundle entry, or one whose stream cannot be opened, gives null.
    if (url != null) {
      try {
        return url.openConnection().getInputStream();
      } catch (IOException e) {
        ModernWebStartupPlugin.log(e);
      }
    }
    return null;
  }

  @SuppressWarnings("resource")
  public static String readAll(Reader rd) throws IOException {
    StringBuilder sb = new StringBuilder();
    int cp;
    // Reads one char at a time until read returns -1; the caller owns and closes the reader.
    while ((cp = rd.read()) != -1) {
      sb.append((char) cp);
    }
    return sb.toString();
  }
  
  /**
   * Must return relative path pointing to existing JSON file with structure
   * {
   *   VERSIONS_PROP: { version names as member names }
   * }
   * @return String with relative path inside the plugin bundle
   */
  protected abstract String getBundledCacheFile();
  
  private List<String> obtainCachedVersions() throws IOException {
    try (BufferedReader rd = new BufferedReader(
        new InputStreamReader(readCachedFile(getBundledCacheFile()),
            Charset.forName("UTF-8")))) {
      String text = readAll(rd);
      JsonValue value = Json.parse(text);
      return loadVersions(value);
    }
  }

}
