/*
 * Holds string constants for the Struts 2 plugin: an outline-mode preference label and
 * plugin-relative icon paths, which Struts2Core passes to its image registry setup.
 */
package com.privavik.eclipse.struts2.core;

public class Struts2Constant {
    public static final String OUTLINE_MODE_PREF = "Struts 2 Outline";

    public final static String STRUTS_IMG = "icons/obj16/struts.gif";

    public final static String PACKAGE_IMG = "icons/obj16/package.gif";
    public final static String PARAM_IMG = "icons/obj16/param.gif";
    public final static String INCLUDE_IMG = "icons/obj16/include.gif";
    public final static String BEAN_IMG = "icons/obj16/bean.gif";
    public final static String CONSTANT_IMG = "icons/obj16/constant.png";
    public final static String ACTION_IMG = "icons/obj16/action.gif";
    public final static String RESULT_IMG = "icons/obj16/result.gif";
    public final static String EXCEPTION_IMG = "icons/obj16/exception.gif";
    public final static String INTERCEPTOR_IMG = "icons/obj16/interceptor.gif";
    public final static String INTERCEPTOR_REF_IMG = "icons/obj16/interceptor-ref.gif";
    public final static String INTERCEPTOR_STACK_IMG = "icons/obj16/interceptor-stack.gif";

    /**
     * These two point into the wizban folder rather than obj16, and both are registered with the
     * rest.
     */
    public final static String ACTION_WIZ_IMG = "icons/wizban/action.gif";
    public final static String PACKAGE_WIZ_IMG = "icons/wizban/package.png";

    public final static String EXTENDS_IMG = "icons/obj16/extends16.gif";
    /**
     * Each _LRG constant names the 24 variant of the 16 file on the line before it.
     */
    public final static String EXTENDS_IMG_LRG = "icons/obj16/extends24.gif";
    public final static String WRE_IMG = "icons/obj16/webresource-edge16.gif";
    public final static String WRE_IMG_LRG = "icons/obj16/webresource-edge24.gif";
    public final static String WEB_RESOURCE_IMAGE = "icons/obj16/web_resource.gif";
    public final static String HTML_RESOURCE_IMAGE = "icons/obj16/html_resource.gif";

    /**
     * Only this value starts with a slash, so code that refers to this icon should use the
     * constant rather than building the path by hand.
     */
    public final static String MISSING_INCLUDE = "/icons/obj16/missinginclude.gif";
}
