/*
 * Builds Eclipse marker quick-fix resolutions from a JSON array stored as a string attribute on
 * the marker. Each entry's "tp" type selects a registered provider by the text before its first
 * colon. Unmatched types starting with "dynamic:" become dynamic resolutions, and other typed
 * entries become generic ones. hasResolutions answers from marker attributes alone and requires
 * the stored stamp to equal the resource's current modification stamp.
 */
package com.privavik.eclipse.typescript.quickfix;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.typescript.quickfix.tslint.TSLintIDEQuickFixProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator;
import org.eclipse.ui.IMarkerResolutionGenerator2;

public class TypeScriptMarkerResolutionGenerator
    implements IMarkerResolutionGenerator, IMarkerResolutionGenerator2 {

  public static final String ATTR_QUICKFIXES = "tsQuickFixes";
  public static final String ATTR_QUICKFIXES_STAMP = "tsQuickFixesStamp";
  public static final String ATTR_QUICKFIXES_TYPES = "tsQuickFixesTypes";

  /**
   * Maps each supported type prefix to its provider. A later registration with the same prefix
   * replaces the earlier one.
   */
  private Map<String, IIDEMarkerResolutionProvider> ideMarkerResolutionProviders = new HashMap<String, IIDEMarkerResolutionProvider>();

  public TypeScriptMarkerResolutionGenerator() {
      registerMarkerResolutionProvider(new TSLintIDEQuickFixProvider());
  }

  private void registerMarkerResolutionProvider(IIDEMarkerResolutionProvider ideMarkerResolutionProvider) {
      for (String type : ideMarkerResolutionProvider.getSupportedTypePrefixes()) {
          ideMarkerResolutionProviders.put(type, ideMarkerResolutionProvider);
      }
  }

  public IMarkerResolution[] getResolutions(IMarker marker)
  {
    String quickFixesStr = marker.getAttribute(ATTR_QUICKFIXES, null);
    if (quickFixesStr != null) {
      List<IMarkerResolution> result = new ArrayList<>();
      JsonValue quickFixes = Json.parse(quickFixesStr);
      for (JsonValue quickFixVal: quickFixes.asArray()) {
        JsonObject quickFix = quickFixVal.asObject();
        // An entry with no "tp" finds no provider and falls through both branches, so it is
        // skipped.
        String type = quickFix.getString("tp", null);

        IIDEMarkerResolutionProvider resolutionProvider = getProvider(type);
        if (resolutionProvider != null) {
            // A provider may return null to decline an entry, and nothing is added in that case.
            IMarkerResolution resolution = resolutionProvider.createResolution(quickFix);
            if (resolution != null) {
                result.add(resolution);
            }
        } else if (type != null) {
            if (type.startsWith("dynamic:")) {
                result.addAll(GenericDynamicTSMarkerResolution.createResolutions(marker, quickFix));
            } else {
                result.add(new GenericTypeScriptMarkerResolution(quickFix));
            }
        }
      }

      return result.toArray(new IMarkerResolution[result.size()]);
    }

    return new IMarkerResolution[0];
  }

  public boolean hasResolutions(IMarker marker) {
    String quickFixesStr = marker.getAttribute(ATTR_QUICKFIXES, null);
    String quickFixesStamp = marker.getAttribute(ATTR_QUICKFIXES_STAMP, null);
    // Quick fixes computed for an older version of the file count as absent. For example, a stored
    // stamp of "17" against a resource stamp of 18 returns false.
    if (quickFixesStr != null && quickFixesStamp != null && marker.getResource() != null
            && quickFixesStamp.equals(Long.toString(marker.getResource().getModificationStamp()))
            && anyHasResolution(marker.getAttribute(ATTR_QUICKFIXES_TYPES, null))) {
        return true;
    }
    return false;
  }

  private boolean anyHasResolution(String attribute) {
      if (attribute == null) {
          return false;
      }
      // StringUtils.split splits on whitespace. The method returns true at the first type that
      // either has no registered provider, since it is then handled generically, or whose provider
      // confirms it.
      for (String type : StringUtils.split(attribute)) {
          IIDEMarkerResolutionProvider provider = getProvider(type);
          if (provider == null || provider.hasResolution(type)) {
              return true;
          }
      }
      return false;
  }

  private IIDEMarkerResolutionProvider getProvider(String type) {
      if (type == null) {
          return null;
      }
	  // Using > 0 means a type without a colon, or one starting with a colon, is looked up whole.
	  // For example, "tslint:semicolon" becomes "tslint", while ":x" stays ":x".
	  if (type.indexOf(":") > 0) {
          type = type.substring(0, type.indexOf(":"));
      }
      return ideMarkerResolutionProviders.get(type);
  }

}
