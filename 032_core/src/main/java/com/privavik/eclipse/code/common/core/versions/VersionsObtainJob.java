/*
 * Hidden system job that downloads JSON from each given URL and collects the digit-led member
 * names of its versions object, reporting them through versionsObtained. When no URL yields any
 * name, it reads a bundled file named by the subclass from this plugin's bundle and reports that
 * list through cachedVersionsObtained. A failure for one URL is logged and contributes nothing, so
 * the fallback covers both network errors and empty answers.
 */
package com.privavik.eclipse.code.common.core.versions;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.code.common.core.internal.CodeCommonCore;
import com.privavik.eclipse.code.core.CodeCore;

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

public abstract class VersionsObtainJob extends Job {

    public static final String VERSIONS_PROP = "versions";
    
    private IVersionCallback callback;
    private String[] urls;
    
    public VersionsObtainJob(String name, IVersionCallback callback, String... urls) {
        super(name);
        this.callback = callback;
        this.urls = urls;
        setUser(false);
        setSystem(true);
    }

    /**
     * Runs the same work on the caller's thread with a progress monitor that ignores reporting.
     */
    public IStatus simpleRun() {
        return run(new NullProgressMonitor());
    }
    
    @Override
    protected IStatus run( IProgressMonitor monitor ) {
        List<String> result = new ArrayList<>();
        try {                
            // Lists from several URLs are appended in URL order, and duplicates are kept.
            for (String url : urls) {
                result.addAll(obtainVersions(url));
            }
            
            if (result.isEmpty()) {
                result.addAll(obtainCachedVersions());
                callback.cachedVersionsObtained(result.toArray(new String[result.size()]));
            } else {
                callback.versionsObtained(result.toArray(new String[result.size()]));
            }
            
        } catch(IOException e) {
            // Only a failure reading the bundled file ends up here; it is logged and no callback
            // is made.
            CodeCommonCore.getDefault().log(e);
        }

        return Status.OK_STATUS;
    }
    
    private List<String> obtainVersions(String url) throws MalformedURLException, IOException {
        // On the first call this blocks until the shared defaults are fetched, so they are ready
        // before any version list is reported.
        DefaultVersionsFetcher.getInstance().obtainDefaultVersions();
        
        try {
        
            IProxyData proxyData = CodeCore.getDefault().getProxyData();
            URLConnection connection = CodeCore.getDefault().createURLConnection(
                    new URL(url), proxyData);


            try (BufferedReader rd = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), Charset.forName("UTF-8")))) {


            String str = readAll(rd);
            JsonValue value = Json.parse(str);
            return loadVersions(value);
            }
        } catch(Exception e) {
            CodeCommonCore.getDefault().log(e);
        }
        
        return Collections.emptyList();
    }
    
    /**
     * Example: {"versions":{"1.0.0":{},"latest":{}," 2.0.0 ":{}}} gives ["1.0.0", "2.0.0"]. Names
     * are trimmed and values are ignored, and a missing or non-object versions member throws.
     */
    protected List<String> loadVersions(JsonValue value) {        
        JsonValue timeVal = value.asObject().get(VERSIONS_PROP);
        JsonObject timeObj = timeVal.asObject();
        List<String> result = new ArrayList<>();
        for (JsonObject.Member jsonValue : timeObj) {
            String name = jsonValue.getName().trim();
            if (!name.isEmpty() && Character.isDigit(name.charAt(0))) {
                result.add(name);
            }
        }
        
        return result;
    }

    /**
     * Returns null when the bundle has no such entry or opening it fails.
     */
    protected InputStream readCachedFile(String fileName) {
        URL url = Platform.getBundle("com.privavik.eclipse.code.common.core").getEntry(fileName);
        if (url != null) {
            try {
                return url.openConnection().getInputStream();
            } catch ( IOException e ) {
                CodeCommonCore.getDefault().log(e);
            }                
        }
        return null;
    }
    
    /**
     * Reads one char at a time until the end of the stream; obtainCachedVersions uses it too.
     */
    public static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }
    
    private List<String> obtainCachedVersions() throws IOException {
        try (BufferedReader rd = new BufferedReader(
                new InputStreamReader(readCachedFile(getBundledCacheFile()), Charset.forName("UTF-8")))) {
        
        String str = readAll(rd);
        JsonValue value = Json.parse(str);
        return loadVersions(value);
        }
    }
    
    protected abstract String getBundledCacheFile();
}
