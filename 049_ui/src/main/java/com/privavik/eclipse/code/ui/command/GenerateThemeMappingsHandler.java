/*
 * Refreshes theme mappings and sends the resulting coloring settings to the engine. Along the way
 * it scans dark-theme stylesheets contributed by bundles whose ids start with org.eclipse.wst.
 * From each it collects the preference node names and their keys, then prints them to standard
 * output as a JSON array of mapping skeletons. generateMappings drives the scan, and
 * readExistingPreferences parses each stylesheet into a shared map from node name to keys.
 */
package com.privavik.eclipse.code.ui.command;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.ui.themes.ThemeMappings;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class GenerateThemeMappingsHandler extends AbstractHandler {

	public GenerateThemeMappingsHandler() {
	}
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Mappings are updated before the scan and read back afterwards, so the engine receives
		// the current theme coloring and custom color settings.
		ThemeMappings.getInstance().updateMappings();
		
		generateMappings();
		
		EngineService.getEngine().setAdditionalThemeColoring(ThemeMappings.getInstance().getThemeColoringSettings(), ThemeMappings.getInstance().getCustomColorSettings());
		
		return null;
	}

	
	@SuppressWarnings("resource")
	private void generateMappings() {
		Map<String, Set<String>> preferences = new HashMap<>();
		
		// Each stylesheet element contributed to the CSS theme extension point is checked; other
		// element kinds are skipped.
		IConfigurationElement[] themeContributions = Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.e4.ui.css.swt.theme");
		for (IConfigurationElement next : themeContributions) {
			try {
				if ("stylesheet".equals(next.getName())) {
					IConfigurationElement[] themeIds = next.getChildren("themeid");
					boolean hasContributionForDark = false;
					for (IConfigurationElement nextId : themeIds) {
						// A stylesheet counts only if one of its themeid children refers to the
						// dark theme id.
						if ("org.eclipse.e4.ui.css.theme.e4_dark".equals(nextId.getAttribute("refid"))) {
							hasContributionForDark = true;
							break;
						}
					}
					if (!hasContributionForDark) {
						continue;
					}
					
					String cssPath = next.getAttribute("uri");
					String bundleID = next.getContributor().getName();
					
					if (!bundleID.startsWith("org.eclipse.wst")) {
						continue;
					}
	
					// The stylesheet is read from a platform:/plugin URL built from the
					// contributor's bundle id and the element's uri attribute. A missing file is
					// skipped silently; any other failure is printed and the loop goes on to the
					// next contribution.
					URI styleSheetUri = new URI("platform:/plugin/" + bundleID + "/" + cssPath);
					try (InputStream is = styleSheetUri.toURL().openStream()) {
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						
						readExistingPreferences(br, preferences);
					} catch(FileNotFoundException e) {
						// ignore
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		// Emits one object per preference node, with each key given an empty label and scope plus
		// fixed light and dark values.
		JsonArray array = new JsonArray();
		
		for (Map.Entry<String, Set<String>> next : preferences.entrySet()) {
			String plugin = next.getKey();
			Set<String> keys = next.getValue();
			
			JsonObject contribution = new JsonObject();
			contribution.addProperty("plugin", plugin);
			
			JsonObject configuration = new JsonObject();
			configuration.addProperty("defaultFormat", "webtools-standard");
			
			contribution.add("configuration", configuration);
			
			JsonArray prefMappings = new JsonArray();
			
			for (String key : keys) {
				JsonObject pref = new JsonObject();
				pref.addProperty("label", "");
				pref.addProperty("key", key);
				pref.addProperty("light", "#000000 | null | false | false | false | false");
				pref.addProperty("dark", "#ffffff | null | false | false | false | false");
				
				JsonArray scopes = new JsonArray();
				scopes.add("");
				pref.add("scope", scopes);
				
				prefMappings.add(pref);
			}
			contribution.add("preferences", prefMappings);
			array.add(contribution);
		}
		
		System.out.println(array.toString());
	}
	/**
	 * Each IEclipsePreferences# line opens a fresh key set for its node and replaces any earlier
	 * set for that node name. For example, IEclipsePreferences#org.a.b:org.c { is cut at the first
	 * space to org.a.b:org.c, then at the first colon to org.a.b.
	 */
	private void readExistingPreferences(BufferedReader br, Map<String, Set<String>> read) throws IOException {
		String line;
		int counter = 0;
		Set<String> keys = null;
		while ((line = br.readLine()) != null) {
			line = line.trim();
			// Platform markers filter lines: MACONLY lines are skipped off macOS, EXCLUDEMAC lines
			// are skipped on macOS, and the dark theme's own import is always skipped.
			if (line.contains("/*MACONLY*/") && !"macosx".equals(Platform.getOS())) {
				continue;
			} else if (line.contains("/*EXCLUDEMAC*/") && "macosx".equals(Platform.getOS())) {
				continue;
			} else if (line.startsWith("@import") && (line.contains("org.eclipse.ui.themes") && line.contains("e4-dark.css"))) {
				continue;
			} else if (line.startsWith("IEclipsePreferences#")) {
				String key = line.substring("IEclipsePreferences#".length());
				int loc = key.indexOf(' ');
				if (loc > 0) {
					key = key.substring(0, loc).trim();
				}
				loc = key.indexOf(':');
				if (loc > 0) {
					key = key.substring(0, loc).trim();
				}
				
				if (read != null) {
					keys = new HashSet<>();
					read.put(key, keys);
				}
			} else if (line.length() < 1) {
				if (counter == 0) {
					counter = line.indexOf('{') > 0 ? 1 : 0; 
				}
			} else {
				char c = line.charAt(0);
				// A closing brace ends the current node, so quoted keys after it are dropped until
				// the next IEclipsePreferences# line.
				if (c == '}') {
					keys = null;
				}
				if (c == '\'') {
					int equalsIndex = line.indexOf('=');
					if (equalsIndex > 0) {
						// The key is the text between the opening quote and the first '=', so the
						// line 'tagColor=#aabbcc' gives tagColor; lines without '=' are ignored.
						String key = line.substring(1, equalsIndex);
						if (read != null) {
							if (keys != null) {
								keys.add(key);
							}
						}
					}
				}
			}
		}
	}

	
	/**
	 * Returns the text after '=' up to the next quote, searched from two characters past '='; if
	 * none is found, it returns up to but excluding the last character. For 'k=abc' with
	 * equalsIndex 2, the quote at index 6 gives abc.
	 */
	public String getValue(String line, int equalsIndex) {
		int loc = line.indexOf('\'', equalsIndex + 2);
		if (loc > 0) {
			return line.substring(equalsIndex + 1, loc);
		} else {
			return line.substring(equalsIndex + 1, line.length()-1);
		}
	}

}
