/*
 * Holds preference store keys for the JSF tooling: outline mode, web.xml updating, implementation
 * choice, copying of libraries and TLDs, jar and TLD lists, the servlet class and
 * per-implementation library sets. It also holds three implementation name strings.
 */
package com.privavik.eclipse.jsf.preferences;

public class JSFPreferenceConstants{
	
	public static final String CONFIG_TEMPLATES = "jsf.config.templates";
	
	public static final String JSF_PREF_OUTLINE_MODE = "outline.mode";
	public static final String JSF_PREF_UPDATEWEBXML = "me.updateWebXml";
	public static final String JSF_PREF_IMPL = "me.impl";
	public static final String JSF_PREF_COPYJSFLIB = "me.copyJSFLib";
	public static final String JSF_PREF_COPYJSFTLD = "me.copyJSFTld";
	public static final String JSF_PREF_JARS = "me.jars";
	public static final String JSF_PREF_TLDS = "me.tlds";
	public static final String JSF_PREF_SERVLETCLASS = "me.servletClass";
	public static final String JSF_PREF_JSF20_LIBS = "me.jsf20.libs";
	public static final String JSF_PREF_MYFACE11_LIBS = "me.myface11.libs";
	public static final String JSF_PREF_RI_LIBS = "me.ri.libs";
	public static final String JSF_PREF_RI_TLDS = "me.ri.tlds";
	
	/**
	 * These three strings look like values rather than keys, since they name implementations
	 * instead of store entries.
	 */
	public static final String JSF_PREF_IMPL_RI = "RI";
	public static final String JSF_PREF_IMPL_MYFACES = "MyFaces";
	public static final String JSF_PREF_IMPL_MYFACES11 = "MyFaces 1.1";
}
