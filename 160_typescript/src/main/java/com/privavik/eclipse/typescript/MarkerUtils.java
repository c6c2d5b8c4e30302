package com.privavik.eclipse.typescript;

import com.eclipsesource.json.JsonObject;
import com.privavik.eclipse.typescript.services.language.IValidationConstants;

import org.eclipse.core.resources.IMarker;

/**
 * Reads the problems that the language services report (JSON objects with the short keys of
 * IValidationConstants).
 */
public final class MarkerUtils {

    private static final String TSLINT_FAILURE = "com.privavik.eclipse.typescript.tsLintFailure";

    private MarkerUtils() {
    }

    /**
     * The problem's IMarker severity ("sev", info when absent). A TSLint rule failure reported as
     * an error counts as a warning while the "alwaysShowRuleFailuresAsWarnings" preference is on.
     */
    public static int getSeverity(JsonObject markerAttrs) {
        int severity = markerAttrs.getInt(IValidationConstants.ATTR_SEVERITY, IMarker.SEVERITY_INFO);
        if (severity == IMarker.SEVERITY_ERROR
                && TSLINT_FAILURE.equals(markerAttrs.getString(IValidationConstants.ATTR_MARKER_TYPE, null))
                && TypeScriptPlugin.getDefault().getPreferenceStore()
                        .getBoolean(IPreferenceConstants.TSLINT_FAILURES_AS_WARNINGS)) {
            return IMarker.SEVERITY_WARNING;
        }
        return severity;
    }
}
