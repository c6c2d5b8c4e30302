/*
 * Gathers shared constants: spec levels, plug-in image paths, default services file and servlet
 * settings together with the preference keys that override them, SOAP style and use names, binding
 * names, bean property names and wizard modes.
 */
package com.privavik.eclipse.ws.xfire;

public class XFireConstants {

    public static final String SPEC_11 = "1.1";
    public static final String SPEC_12 = "1.2";

    /**
     * Library module categories reuse the spec level strings, so a category equals its spec value,
     * e.g. "1.1".
     */
    public static final String LIBRARYMODULE_CATEGORY_SPEC11 = SPEC_11;
    public static final String LIBRARYMODULE_CATEGORY_SPEC12 = SPEC_12;

    public static final String DEFAULT_XFIRE_SERVICES_FILE_NAME = "services.xml";
    public static final String XFIRE_NEW_PROJECT_WIZ_IMAGE = "icons/full/wizban/webservices_project_wiz.gif";
    public static final String XFIRE_NEW_WS_WIZ_IMAGE = "icons/full/wizban/webservices_wiz.png";
    public static final String XFIRE_NEW_WS_WIZ_ICON = "icons/new_webserv_wiz.gif";
    public static final String XFIRE_WSDL_EXPLORER_ICON = "icons/wsdl_perspective_highlighted.gif";
    public static final String XFIRE_NEW_CLIENT_WIZ_IMAGE = "icons/full/wizban/webservicesclient_wiz.gif";
    public static final String REST_EXPLORER_ICON = "icons/rest_explorer_action.gif";

    /**
     * Project-relative default for the services file, "Web Services/services.xml";
     * XFireProject.load falls back to it when XFIRE_SERVICES_FILE_LOC_PROP is not stored.
     */
    public static final String DEFAULT_XFIRE_SERVICES_FILE_LOC = "Web Services" + "/" + DEFAULT_XFIRE_SERVICES_FILE_NAME;
    /**
     * Preference keys are stored by XFireProject under the node XFireCore.PREF_ROOT.
     */
    public static final String XFIRE_SERVICES_FILE_LOC_PROP = "xfire.services.location";

    /**
     * Default servlet name, used by XFireProject.load when XFIRE_SERVICES_SERVLET_NAME_PROP is not
     * stored.
     */
    public static final String DEFAULT_XFIRE_SERVICES_SERVLET_NAME = "XFireServlet";
    public static final String XFIRE_SERVICES_SERVLET_NAME_PROP = "xfire.servlet.name";
    public static final String DEFAULT_XFIRE_SERVICES_SERVLET_MAPPING = "/services/*";
    public static final String XMLBEANS_CLASS_FOLDER_LOC = "myeclipse-XMLBeans";

    public static final String SOAP_STYLE_DOCUMENT = "document";
    public static final String SOAP_STYLE_RPC = "rpc";
    public static final String SOAP_STYLE_MESSAGE = "message";
    public static final String SOAP_USE_LITERAL = "literal";
    public static final String SOAP_USE_ENCODED = "encoded";
    public static final String SOAP_STYLE_WRAPPED = "wrapped";
    /**
     * Style and use pairs joined with '/'; the first entry reads "wrapped/literal", and every
     * entry ends in literal, so the encoded use appears in none of them.
     */
    public static final String[] SOAP_STYLEUSE_STRINGS = { "wrapped/" + SOAP_USE_LITERAL,
            SOAP_STYLE_DOCUMENT + "/" + SOAP_USE_LITERAL, SOAP_STYLE_RPC + "/" + SOAP_USE_LITERAL,
            SOAP_STYLE_MESSAGE + "/" + SOAP_USE_LITERAL };

    public static final String JAXB_BINDING = "jaxb";
    public static final String XMLBEANS_BINDING = "xmlbeans";

    public static final String WEBROOT_RELATIVE_STAGING_PATH = "WEB-INF/classes/META-INF/xfire";
    /**
     * Resolves to "WEB-INF/classes/META-INF/xfire/services.xml", a path relative to the web root.
     */
    public static final String WEBROOT_RELATIVE_SERVICES_FILE = WEBROOT_RELATIVE_STAGING_PATH + "/" + DEFAULT_XFIRE_SERVICES_FILE_NAME;

    public static final String BEAN_NAME = "name";
    public static final String BEAN_NAMESPACE = "namespace";
    public static final String BEAN_SERVICE = "service";
    public static final String BEAN_WSDL_URL = "wsdlURL";
    public static final String BEAN_SERVICE_FACTORY = "serviceFactory";
    public static final String BEAN_SERVICE_CLASS = "serviceClass";
    public static final String BEAN_IMPL_CLASS = "implementationClass";
    public static final String BEAN_STYLE = "style";
    public static final String BEAN_USE = "use";
    public static final String BEAN_SCOPE = "scope";

    /**
     * Wizard modes passed as ints; the three values 0, 1 and 2 must stay distinct.
     */
    public static final int NORMAL_MODE = 0;
    public static final int TOP_DOWN_MODE = 1;
    public static final int CLIENT_MODE = 2;

}
