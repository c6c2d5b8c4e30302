/*
 * Fetches a JSON document once and keeps its node, npm and angular-cli entries as default versions
 * in a process-wide singleton; the URL can be overridden by the system property
 * new.angular.defaults.url. Getters read the cached map. If nothing is cached yet, a call from the
 * UI thread starts the fetch on a separate thread and gets an empty map, while a call from any
 * other thread fetches and blocks until done. VersionsObtainJob calls obtainDefaultVersions before
 * each download, which fills the cache from a job thread.
 */
package com.privavik.eclipse.code.common.core.versions;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.code.common.core.internal.CodeCommonCore;
import com.privavik.eclipse.code.core.CodeCore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.swt.widgets.Display;

public class DefaultVersionsFetcher {

    public interface IDefaultVersionsChangeListener {
        void defaultChanged(String oldVersion);
    }

    
    private static final String NODE = "node";
    private static final String NPM = "npm";
    private static final String ANGULAR_CLI = "angular-cli";
    private String defaultVersionsUrl = System.getProperty("new.angular.defaults.url", "https://www.defaults.example/products/ide/wizard"); 
    /**
     * Null until the first fetch finishes and never reset afterwards, so a failed fetch stays
     * cached as an empty map.
     */
    private Map<String, String> defaultVersions;
    
    static DefaultVersionsFetcher instance;
    
    private DefaultVersionsFetcher() {
    }
    
    public static synchronized DefaultVersionsFetcher getInstance() {
        if (instance == null)
            instance = new DefaultVersionsFetcher();
        
        return instance;
    }
    
    /**
     * Returns null while the map is empty (a first call on the UI thread or a failed fetch) and an
     * empty string if the document lacked the key.
     */
    public String getDefaultNodeVersion() {
        Map<String, String> defaultsMap = doGetDefaultsMap();
        return defaultsMap.get(NODE);
    }
    
    public String getDefaultNpmVersion() {
        Map<String, String> defaultsMap = doGetDefaultsMap();
        return defaultsMap.get(NPM);
    }
    
    public String getDefaultAngularCliVersion() {
        Map<String, String> defaultsMap = doGetDefaultsMap();
        return defaultsMap.get(ANGULAR_CLI);
    }

    /**
     * Maps these three literal names to the matching getter; any other name, including null,
     * returns null.
     */
    public String getDefaultVersion(String versionPropertyName) {
        if ("INodejsProjectDataModelProperties.NODEJS_VERSION".equals(versionPropertyName)) {
            return getDefaultNodeVersion();
        } 
        if ("INodejsProjectDataModelProperties.NPM_VERSION".equals(versionPropertyName) ) {
            return getDefaultNpmVersion();
        }   
        if ("IAngular2ProjectDataModelProperties.CLI_VERSION".equals(versionPropertyName) ) {
            return getDefaultAngularCliVersion();
        }   
        return null;
    }
    
    /**
     * Synchronized so concurrent callers fetch only once; later callers wait for that fetch and
     * then return.
     */
    public synchronized void obtainDefaultVersions() {
        if (defaultVersions != null)
            return;
        
        defaultVersions = getDefaultVersionsFromServer();
    }

    
    private Map<String, String> doGetDefaultsMap() {
        if (defaultVersions != null)
            return defaultVersions;
        
        //If we call from UI thread
        if (Display.getDefault().getThread() == Thread.currentThread()) {
            // The UI thread must not block on the network, so the fetch runs on a one-thread
            // executor whose shutdown lets that task finish and the thread end.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> obtainDefaultVersions());
            executor.shutdown();
            return Collections.emptyMap();
        }
        //Otherwise call from the other thread
        obtainDefaultVersions();
        return defaultVersions;
    }
    
    /**
     * Any failure, from the connection through JSON parsing, is logged and gives an empty map.
     */
    private Map<String, String> getDefaultVersionsFromServer() {
        try {
            IProxyData proxyData = CodeCore.getDefault().getProxyData();
            URLConnection connection = CodeCore.getDefault().createURLConnection(
                    new URL(defaultVersionsUrl), proxyData);
            try (InputStream inputStream = connection.getInputStream()) {
                return readFromStream(inputStream);
            }
        } catch (Exception e){
            CodeCommonCore.getDefault().log(e);
        }
        
        return new HashMap<>();
    }
    
    protected Map<String, String> readFromStream(InputStream inputStream) throws IOException {
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
        String content = readAll(rd);
        JsonValue value = Json.parse(content);
        return loadAllDefaultVersions(value);
    }
    
    /**
     * Example: {"node":"x"} yields node=x, npm="" and angular-cli=""; a top-level value that is
     * not an object throws.
     */
    private Map<String, String> loadAllDefaultVersions(JsonValue value) {
        Map<String, String> badVersions = new HashMap<>();
        String[] headers = {NODE, NPM, ANGULAR_CLI};

        for (String header : headers) {
            String version = value.asObject().getString(header, "");
            badVersions.put(header, version);
        }

        return badVersions;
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
