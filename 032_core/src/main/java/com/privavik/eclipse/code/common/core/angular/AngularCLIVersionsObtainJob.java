/*
 * Builds the background job that fetches Angular CLI release data from the npm registry, querying
 * the old unscoped package and then the scoped package, and turns each registry response into a
 * version list. Versions are read from the response's "versions" object in document order,
 * starting at the first accepted release.
 */
package com.privavik.eclipse.code.common.core.angular;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.code.common.core.internal.CodeCommonCore;
import com.privavik.eclipse.code.common.core.versions.IVersionCallback;
import com.privavik.eclipse.code.common.core.versions.VersionsObtainJob;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AngularCLIVersionsObtainJob extends VersionsObtainJob {

    private static String packageName = "angular/cli";
    private static String encodingURL = "https://registry.npmjs.org/@";

    // Registry entry of the old, unscoped package name; queried alongside the
    // scoped package.
    private static String oldPackageUrl = "https://registry.npmjs.org/angular-cli";

    public AngularCLIVersionsObtainJob(IVersionCallback callback) {
        super("Obtain Angular CLI versions", callback, getURLs());
    }

    /**
     * Collects the version names starting from 1.0.0-rc.0.
     */
    @Override
    protected List<String> loadVersions(JsonValue value) {
        // Once the member named 1.0.0-rc.0 is met, it and every later member are kept, so the
        // result depends on the registry's key order; if that name is absent, the list is empty.
        JsonValue timeVal = value.asObject().get("versions");
        JsonObject timeObj = timeVal.asObject();
        
        List<String> result = new ArrayList<String>();
        boolean supported = false;
        for (JsonObject.Member member: timeObj) {
           	if ( "1.0.0-rc.0".equals(member.getName()) ) {
                supported = true;
            }
            if ( supported ) {
                result.add(member.getName());
            }
        }
        return result;
    }


    private static String[] getURLs() {
        try {
            // URLEncoder turns the slash into %2F, so the scoped name appears as @angular%2Fcli in
            // the path.
            String newPackageUrl = encodingURL + URLEncoder.encode(packageName, "UTF-8");
            return new String[] { oldPackageUrl, newPackageUrl };
        } catch (UnsupportedEncodingException e) {
            CodeCommonCore.getDefault().log(e);
        }
        // Reached only when UTF-8 encoding fails; the job then gets null in place of the URL list.
        return null;
    }
    
    @Override
    protected String getBundledCacheFile() {
        return "cache/angularcli.json";
    }

}
