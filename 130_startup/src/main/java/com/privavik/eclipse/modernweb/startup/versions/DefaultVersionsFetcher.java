/*
 * Fetches default node, npm and angular-cli versions from a JSON endpoint once, through the
 * platform's proxy-aware connection, and serves them from an in-memory map. A single lazily
 * created instance holds the map, and each getter calls obtainDefaultVersions on first use. That
 * method stores whatever getDefaultVersionsFromServer returns, so a failed fetch leaves an empty
 * map that is never retried. getDefaultVersion maps three literal property-name strings onto the
 * three getters.
 */
package com.privavik.eclipse.modernweb.startup.versions;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.core.PlatformCommonCore;
import com.privavik.eclipse.modernweb.startup.ModernWebStartupPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.net.proxy.IProxyData;

public class DefaultVersionsFetcher {

  private static final String NODE = "node";
  private static final String NPM = "npm";
  private static final String ANGULAR_CLI = "angular-cli";

  private String defaultVersionsUrl;
  {
    // a custom url for defaults can be provided by system property
    defaultVersionsUrl = System.getProperty(
        "new.angular.defaults.url", "https://defaults.example/wizard-defaults");
  }
  /**
   * Null until the first fetch attempt; afterwards it stays non-null, holding either the parsed
   * versions or an empty map after a failure.
   */
  private Map<String, String> defaultVersions;

  static DefaultVersionsFetcher instance;

  public interface IDefaultVersionsChangeListener {
    public void defaultChanged(String defaultValue);
  }

  private DefaultVersionsFetcher() {
  }

  public static synchronized DefaultVersionsFetcher getInstance() {
    if (instance == null)
      instance = new DefaultVersionsFetcher();
    return instance;
  }

  public String getDefaultNodeVersion() {
    if (defaultVersions == null) {
      obtainDefaultVersions();
    }
    // Null when the fetch failed and the map is empty; an empty string when the JSON lacked the
    // key.
    return defaultVersions.get(NODE);
  }

  public String getDefaultNpmVersion() {
    if (defaultVersions == null) {
      obtainDefaultVersions();
    }
    return defaultVersions.get(NPM);
  }

  public String getDefaultAngularCliVersion() {
    if (defaultVersions == null) {
      obtainDefaultVersions();
    }
    return defaultVersions.get(ANGULAR_CLI);
  }

  /**
   * Matches the exact literal strings below, not the values of any constants; any other name,
   * including null, yields null.
   */
  public String getDefaultVersion(String versionPropertyName) {
    if ("INodejsProjectDataModelProperties.NODEJS_VERSION"
        .equals(versionPropertyName)) {
      return getDefaultNodeVersion();
    }
    if ("INodejsProjectDataModelProperties.NPM_VERSION"
        .equals(versionPropertyName)) {
      return getDefaultNpmVersion();
    }
    if ("IAngular2ProjectDataModelProperties.CLI_VERSION"
        .equals(versionPropertyName)) {
      return getDefaultAngularCliVersion();
    }

    return null;
  }

  /**
   * Synchronized together with the null check, so concurrent callers such as several
   * VersionsObtainJob runs trigger at most one server request.
   */
  public synchronized void obtainDefaultVersions() {
    if (this.defaultVersions != null) {
      return;
    }
    this.defaultVersions = getDefaultVersionsFromServer();
  }

  private Map<String, String> getDefaultVersionsFromServer() {

    try {
      // obtain proxy data

      IProxyData proxyData = PlatformCommonCore.getDefault().getProxyData();

      URLConnection connection = PlatformCommonCore.getDefault()
          .createURLConnection(new URL(defaultVersionsUrl),
              proxyData);

      try (BufferedReader rd = new BufferedReader(
          new InputStreamReader(connection.getInputStream(),
              Charset.forName("UTF-8")))) {
        String text = readAll(rd);

        JsonValue value = Json.parse(text);

        return loadAllDefaultVersions(value);
      }
    } catch (Exception e) {
      ModernWebStartupPlugin.log(e);
    }
    
    // Reached only after a logged failure; obtainDefaultVersions stores this empty map, so later
    // getters return null instead of refetching.
    return new HashMap<String, String>();
  }

  private Map<String, String> loadAllDefaultVersions(JsonValue value) {
    Map<String, String> defaultVersions = new HashMap<String, String>();
    String[] headers = new String[] { NODE, NPM, ANGULAR_CLI };

    for (String header : headers) {
      // A missing key gives an empty string, so the map always holds all three keys: for
      // {"node":"8.9.4"} it maps npm and angular-cli to "". A non-object document makes asObject
      // throw, which the caller logs.
      String version = value.asObject().getString(header, "");
      defaultVersions.put(header, version);
    }

    return defaultVersions;
  }

  private String readAll(Reader rd) throws IOException {
    StringBuilder sb = new StringBuilder();
    int cp;
    while ((cp = rd.read()) != -1) {
      sb.append((char) cp);
    }
    return sb.toString();
  }
}
