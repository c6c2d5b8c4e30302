package com.privavik.eclipse.jsf.preferences;

import com.privavik.eclipse.jsf.core.JSFCore;

public class PreferenceUtil {

    public static boolean shouldCopyJSFLibPath() {
        return JSFCore.getDefault().getPreferenceStore().getBoolean(
                JSFPreferenceConstants.JSF_PREF_COPYJSFLIB);
    }

    public static boolean shouldCopyJSFTldPath() {
        return JSFCore.getDefault().getPreferenceStore().getBoolean(
                JSFPreferenceConstants.JSF_PREF_COPYJSFTLD);
    }

    /**
     * return implementation as Int so we can assign a default value of 0 also
     * if the string is unknown
     * 
     * @return 0 for RI, 1 for MyFaces, 2 for MyFaces 1.1
     */
    public static int getImpl() {
        // Missing, empty or unrecognized values fall back to 0, the same as RI. Matching is
        // case-sensitive.
        String _implName = JSFCore.getDefault().getPreferenceStore().getString(
                JSFPreferenceConstants.JSF_PREF_IMPL);

        if (JSFPreferenceConstants.JSF_PREF_IMPL_RI.equals(_implName))
            return 0;
        else if (JSFPreferenceConstants.JSF_PREF_IMPL_MYFACES.equals(_implName))
            return 1;
        else if (JSFPreferenceConstants.JSF_PREF_IMPL_MYFACES11.equals(_implName))
            return 2;
        else
            // return a default value
            return 0;
    }

    /**
     * Ignores JSF_PREF_SERVLETCLASS and always returns the standard FacesServlet class name.
     */
    public static String getServletClass() {
        // forcing default here:
        String result = "javax.faces.webapp.FacesServlet";
        return result;
    }
    
    public static String getPatternAsString( int patternIdx ) {
        return patternIdx == 0 ? "*.faces" : "/faces/*";        
    }

    // making sure noone instantiates PreferenceUtil
    private PreferenceUtil() {
    }

}
