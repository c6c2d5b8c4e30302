package com.privavik.eclipse.code.angularide.wizards.model.version;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.code.angularide.AIDEUIPlugin;
import com.privavik.eclipse.core.PlatformCommonCore;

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

/**
 * Class that is responsible for obtaining useful/tested versions of Node.js,
 * NPM and Angular CLI that are obtained from remote server in order to advice
 * the final user to use defaults that should work.
 */
public class DefaultVersionsFetcher {
    
    public interface IDefaultVersionsChangeListener{
        void defaultChanged(String version);
    }

    private static final String NODE = "node";
    private static final String NPM = "npm";
    private static final String ANGULAR_CLI = "angular-cli";
    /**
     * The defaults URL can be overridden with the system property new.angular.defaults.url.
     */
    private String defaultVersionsUrl = System.getProperty("new.angular.defaults.url",
            "https://wizard-defaults.example/angular/defaults");
    /** benign versions, that are obtained from server  */
    private Map<String, String> defaultVersions;

    static DefaultVersionsFetcher instance;

    private DefaultVersionsFetcher() {
    }

    /**
     * Lazily created shared instance.
     */
    public synchronized static DefaultVersionsFetcher getInstance() {
        if (instance == null) {
            instance = new DefaultVersionsFetcher();
        }
        return instance;
    }

    /**
     * Gets benign version, based on data, obtained from special server.
     * 
     * @return benign version or <code>null</code> if there is problem with
     *         getting .json from the server.
     */
    public String getDefaultNodeVersion() {
        // Fetched once on first use. After any attempt the map is non-null, empty on failure, so
        // it is not retried. A failed fetch yields null; a key missing from the JSON yields "".
        if (defaultVersions == null) {
            obtainDefaultVersions();
        }
        return defaultVersions.get(NODE);
    }

    /**
     * Gets default NPM version, obtained from special server
     * 
     * @return default version or <code>null</code> if there is problem with
     *         getting .json from the server.
     */
    public String getDefaultNpmVersion() {
        if (defaultVersions == null) {
            obtainDefaultVersions();
        }
        return defaultVersions.get(NPM);

    }

    /**
     * Gets default Angular CLI version, obtained from special server
     * 
     * @return default version or <code>null</code> if there is problem with
     *         getting .json from the server.
     */
    public String getDefaultAngularCliVersion() {
        if (defaultVersions == null) {
            obtainDefaultVersions();
        }
        return defaultVersions.get(ANGULAR_CLI);
    }
    
    /**
     * Maps wizard property names to JSON keys; any other name gives null.
     */
    public String getDefaultVersion(String versionPropertyName) {
        if("INodejsProjectDataModelProperties.NODEJS_VERSION".equals(versionPropertyName))
            return getDefaultNodeVersion();
        if("INodejsProjectDataModelProperties.NPM_VERSION".equals(versionPropertyName))
            return getDefaultNpmVersion();
        if("IAngular2ProjectDataModelProperties.CLI_VERSION".equals(versionPropertyName))
            return getDefaultAngularCliVersion();
        return null;
    }

    /**
     * Synchronized method to obtain default versions from remote server once.
     */
    public synchronized void obtainDefaultVersions() {
        // Re-checked under the lock, because the getters test the field without it.
        if (defaultVersions != null)
            return;
        defaultVersions = getDefaultVersionsFromServer();
    }

    /**
     * Obtains default versions of Node.js, NPM and Angular CLI from remote
     * server.
     * 
     * @return map of default versions or empty map in case of problems.
     */
    private Map<String, String> getDefaultVersionsFromServer() {
        // Uses the platform proxy settings. Any exception is logged and an empty map is returned,
        // which then stays cached for the session.
        try {

            IProxyData proxyData = PlatformCommonCore.getDefault().getProxyData();
            URLConnection connection = PlatformCommonCore.getDefault().createURLConnection(new URL(defaultVersionsUrl),
                    proxyData);
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), Charset.forName("UTF-8")))) {

                String text = readAll(reader);
                JsonValue value = Json.parse(text);
                return loadAllDefaultVersions(value);
            }

        } catch (Exception e) {
            AIDEUIPlugin.getDefault().log(e);
            return new HashMap<>();
        }

    }

    /**
     * Filling map with loaded default versions.
     * 
     * @param value
     *            json from server that contains default versions.
     * @return filled map; missing entries are mapped to an empty string.
     */
    private Map<String, String> loadAllDefaultVersions(JsonValue value) {
        // All three keys are always present, with "" when the JSON lacks one. JSON that is not an
        // object throws and ends in the empty map.
        Map<String, String> badVersions = new HashMap<>();
        String[] headers = new String[] { NODE, NPM, ANGULAR_CLI };
        for (String header : headers) {
            String version = value.asObject().getString(header, "");
            badVersions.put(header, version);
        }
        return badVersions;
    }

    /**
     * Reads the whole response one character at a time from the buffered reader.
     */
    private String readAll(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = reader.read()) != -1) {
            sb.append((char) c);
        }
        return sb.toString();
    }
}
