/*
 * Holds the keys under which the JSF plug-in's preference store keeps its settings, plus the three
 * values stored under JSF_PREF_IMPL. The preference pages and PreferenceUtil read and write the
 * store with these keys.
 */
package com.privavik.eclipse.jsf.preferences;

public class JSFPreferenceConstants {

    public static final String CONFIG_TEMPLATES = "jsf.config.templates";
    public static final String JSF_PREF_OUTLINE_MODE = "outline.mode";
    public static final String JSF_PREF_UPDATEWEBXML = "me.updateWebXml";
    public static final String JSF_PREF_IMPL = "me.impl";
    public static final String JSF_PREF_COPYJSFLIB = "me.copyJSFLib";
    public static final String JSF_PREF_COPYJSFTLD = "me.copyJSFTld";
    public static final String JSF_PREF_JARS = "me.jars";
    public static final String JSF_PREF_TLDS = "me.tlds";
    public static final String JSF_PREF_SERVLETCLASS = "me.servletClass";

    public static final String JSF_PREF_MYFACE_LIBS = "me.myface.libs";
    public static final String JSF_PREF_MYFACE11_LIBS = "me.myface11.libs";
    public static final String JSF_PREF_RI_LIBS = "me.ri.libs";
    public static final String JSF_PREF_RI_TLDS = "me.ri.tlds";

    /**
     * Values the default-implementation radio group writes under JSF_PREF_IMPL;
     * PreferenceUtil.getImpl maps them to 0, 1 and 2 and maps any other string to 0.
     */
    public static final String JSF_PREF_IMPL_RI = "RI";
    public static final String JSF_PREF_IMPL_MYFACES = "MyFaces";
    public static final String JSF_PREF_IMPL_MYFACES11 = "MyFaces 1.1";

}
