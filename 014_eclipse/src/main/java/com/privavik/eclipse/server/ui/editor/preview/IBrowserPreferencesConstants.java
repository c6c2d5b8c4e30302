/*
 * String identifiers for per-browser preferences, one for each of five external browsers, all
 * sharing a common prefix.
 */
package com.privavik.eclipse.server.ui.editor.preview;

@SuppressWarnings("nls")
public interface IBrowserPreferencesConstants
{
    String CHROME_PREFERENCE_ID = "com.privavik.eclipse.code.server.ui.chrome";
    String FIREFOX_PREFERENCE_ID = "com.privavik.eclipse.code.server.ui.firefox";
    String SAFARI_PREFERENCE_ID = "com.privavik.eclipse.code.server.ui.safari";
    String IE_PREFERENCE_ID = "com.privavik.eclipse.code.server.ui.ie";
    String EDGE_PREFERENCE_ID = "com.privavik.eclipse.code.server.ui.edge";
}
