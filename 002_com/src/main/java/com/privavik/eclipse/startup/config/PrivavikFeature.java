/*
 * Lists the features whose launches are tracked, each tied to a fixed identifier string.
 */
package com.privavik.eclipse.startup.config;

public enum PrivavikFeature {
    
    WEBCLIPSE         ("com.privavik.eclipse.webclipse.suite"),
    CODEMIX           ("com.privavik.eclipse.code.feature"),
    ANGULAR           ("com.privavik.eclipse.webclipse.angular2.feature"),
    JSJET             ("com.privavik.eclipse.webclipse.jsjet.feature"),
    DARKEST_DARK      ("com.privavik.eclipse.theming.feature"),
    JSDEBUGGGER       ("com.privavik.eclipse.webclipse.jsdebugger.feature"),
    REST              ("com.privavik.eclipse.webclipse.rest.feature"),
    NAVIGATION        ("com.privavik.eclipse.webclipse.navigation.feature"),
    SLACK             ("com.privavik.eclipse.webclipse.slack.feature"),
    LIVEPREVIEW       ("com.privavik.eclipse.webclipse.livepreview.feature"),
    TERMINAL          ("com.privavik.eclipse.webclipse.terminal.feature"),
    EMMET             ("com.privavik.eclipse.webclipse.emmet.feature"),
    THEMING_DESIGNER  ("com.privavik.eclipse.theming.designer.feature");
    
    
    /**
     * Set once by the constructor and public for direct reading; a lookup by identifier compares
     * against this value.
     */
    public final String id;

    private PrivavikFeature(String id) {
        this.id = id;
    }

}
