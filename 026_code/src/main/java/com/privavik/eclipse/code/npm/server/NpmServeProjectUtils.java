/*
 * Picks a dev-server script from a project's package.json, or returns null. A project qualifies
 * only if package.json exists and composer.json does not. The file is read as text, its "scripts"
 * object is parsed with Gson, and the first script whose command contains one of four known
 * dev-server invocations is returned with its name, command and ServeType.
 */
package com.privavik.eclipse.code.npm.server;

import com.privavik.eclipse.code.ui.CodeUI;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class NpmServeProjectUtils {

    public static NpmProjectServeCommand getServeCommand(IProject project) {
        IPath packageJsonPath = new Path("package.json");
        IPath composerJsonPath = new Path("composer.json");

        if (!project.exists(packageJsonPath)) {
            return null;
        }

        if (project.exists(composerJsonPath)) {
            // this project might contain some PHP code so skip it.
            return null;
        }

        String fileContent = readFile(project.getFile(packageJsonPath));
        if (fileContent == null) {
            return null;
        }

        Set<Map.Entry<String, JsonElement>> scripts = getScriptsFromJson(fileContent);
        if (scripts == null) {
            return null;
        }

        // Scripts are tried in the order the JSON object yields them, and the first match returns.
        // For example, "dev": "webpack-dev-server --hot" listed before "serve": "vue-cli-service
        // serve" gives WEBPACK_DEV_SERVER for "dev".
        for (Map.Entry<String, JsonElement> scriptEntry : scripts) {
            String scriptEntryValue = scriptEntry.getValue().getAsString();
            if (scriptEntryValue == null || scriptEntryValue.isEmpty()) {
                continue;
            }
            // Matching is case-insensitive and looks for a substring, so "VUE-CLI-SERVICE SERVE
            // --port 8081" also matches.
            if (scriptEntryValue.toLowerCase().contains("vue-cli-service serve")) {
                return new NpmProjectServeCommand(NpmProjectServeCommand.ServeType.VUE_CLI_SERVE,
                        scriptEntry.getKey(), scriptEntryValue);
            } else if (scriptEntryValue.toLowerCase().contains("react-scripts start")) {
                return new NpmProjectServeCommand(NpmProjectServeCommand.ServeType.REACT_START_SCRIPT,
                        scriptEntry.getKey(), scriptEntryValue);
            } else if (scriptEntryValue.toLowerCase().contains("webpack-serve")) {
                return new NpmProjectServeCommand(NpmProjectServeCommand.ServeType.WEBPACK_SERVE,
                        scriptEntry.getKey(), scriptEntryValue);
            } else if (scriptEntryValue.toLowerCase().contains("webpack-dev-server")) {
                return new NpmProjectServeCommand(NpmProjectServeCommand.ServeType.WEBPACK_DEV_SERVER,
                        scriptEntry.getKey(), scriptEntryValue);
            }
        }

        return null;

    }

    /**
     * Returns null for invalid JSON, for a root that is not an object, for a missing "scripts"
     * key, or when "scripts" is not an object, since getAsJsonObject then throws
     * IllegalStateException.
     */
    private static Set<Map.Entry<String, JsonElement>> getScriptsFromJson(String jsonString) {
        JsonParser parser = new JsonParser();
        try {
            JsonObject mainObject = parser.parse(jsonString).getAsJsonObject();
            if (!mainObject.has("scripts")) {
                return null;
            }
            JsonObject dependenciesObject = mainObject.get("scripts").getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> dependencies = dependenciesObject.entrySet();
            return dependencies;
        } catch (JsonSyntaxException | IllegalStateException e) {
            return null;
        }
    }

    /**
     * Lines are joined without separators, which still parses as JSON because line breaks are only
     * whitespace there; the platform default charset decodes the bytes, and null follows a logged
     * read failure.
     */
    private static String readFile(IFile file) {
        try (InputStream in = file.getContents()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            String line = null;
            StringBuilder stringBuilder = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }

            return stringBuilder.toString();
        } catch (IOException | CoreException e) {
            CodeUI.getDefault().log(e);
        }
        return null;
    }

}
