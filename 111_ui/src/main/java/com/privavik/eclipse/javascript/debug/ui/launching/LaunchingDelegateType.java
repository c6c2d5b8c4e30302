/*
 * Lists the three kinds of launch delegate. Each has the configuration attribute that stores its
 * delegate id, a lowercase id used for parsing, and a display label.
 */
package com.privavik.eclipse.javascript.debug.ui.launching;

/**
 * Types of launching delegates supported by JS app launching.
 */
public enum LaunchingDelegateType {

    WEB_APP_TYPE("jsAppTypeLaunchingDelegateId","web-app-type","Web Application Type"), 
    WEB_APP_BROWSER("jsAppBrowserLaunchingDelegateId","web-app-browser","Browser"), 
    STANDALONE_APP("jsAppLaunchingDelegateId","standalone-app","Script runner");

    private String attribute;
    private String label;
    private String id;

    private LaunchingDelegateType(String attribute, String id, String label) {
        this.attribute = attribute;
        this.label = label;
        // The id is lowercased so readString can match regardless of case.
        this.id = id.toLowerCase();
    }

    public String getLabel() {
        return label;
    }

    public String getLaunchConfigAttribute() {
        return attribute;
    }

    public String getId() {
        return id;
    }

    public static LaunchingDelegateType readString(String type) {
        // The input is lowercased too, so "Web-App-Browser" gives WEB_APP_BROWSER. An unknown id
        // returns null, and a null argument throws NullPointerException.
        type = type.toLowerCase();
        for(LaunchingDelegateType dt : values()) {
            if ( dt.id.equals(type) ) {
                return dt;
            }
        }
        return null;
    }
    
}
