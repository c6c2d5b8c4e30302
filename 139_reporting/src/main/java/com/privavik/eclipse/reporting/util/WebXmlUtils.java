/*
 * Merges reporting web-application settings into a web project's deployment descriptor, and reads
 * existing context parameters back out of it. processConfiguration loads the descriptor as a JDOM
 * document, or builds a new one. It passes that document through one configure method per section
 * of the properties map and then writes it back to the same file. Each section is a Map from a
 * name or URI to a bean. The public initContextParams reads the descriptor without writing it and
 * fills the "context-param" section with the values found there.
 */
package com.privavik.eclipse.reporting.util;

import com.privavik.eclipse.core.util.JDOMUtil;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.j2eedt.core.version.JEE;
import com.privavik.eclipse.j2eedt.xml.DOMUtil;
import com.privavik.eclipse.j2eedt.xml.WebXMLUtil;
import com.privavik.eclipse.reporting.core.ReportingCore;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.integration.wtp.ui.internal.util.DataUtil;
import org.eclipse.birt.integration.wtp.ui.internal.webapplication.ContextParamBean;
import org.eclipse.birt.integration.wtp.ui.internal.webapplication.ListenerBean;
import org.eclipse.birt.integration.wtp.ui.internal.webapplication.ServletBean;
import org.eclipse.birt.integration.wtp.ui.internal.webapplication.ServletMappingBean;
import org.eclipse.birt.integration.wtp.ui.internal.webapplication.TagLibBean;
import org.eclipse.birt.integration.wtp.ui.internal.webapplication.WebAppBean;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Utility class used to configure a web project's web.xml file
 */
public final class WebXmlUtils {
    
    /**
     * Default version for creation of web.xml file.
     */
    private static final int WEB_VERSION = 3;

    /**
     * Path to web.xml.
     */
    private static final String WEB_XML = "/WEB-INF/web.xml"; //$NON-NLS-1$
    
    /**
     * Child element names read from a matched context-param by the private initContextParams;
     * URL_PATTERN is the child compared against a mapping's URI in configureServletMapping.
     */
    private static final String PARAMETER_DESCRIPTION = "description"; //$NON-NLS-1$
    private static final String PARAMETER_VALUE = "param-value"; //$NON-NLS-1$
    private static final String URL_PATTERN = "url-pattern"; //$NON-NLS-1$;
        
    /**
     * Loads the project's current descriptor and copies the values of context parameters it
     * already declares into the "context-param" map of properties, replacing the beans stored
     * there. If the file cannot be read or parsed, the method returns and leaves properties
     * unchanged.
     */
    public static void initContextParams( Map properties, IProject project ) {
        IWebProject webProject = JEEProjectManager.createWebProject( project );
        IFile webXml = webProject.getDeploymentDescriptorFile();
        Document document = null;
        try {
            document = WebXMLUtil.loadWebAppDocument( webXml.getContents(), false );
        }
        catch ( Exception e ) {
            return;
        }
        initContextParams( properties, document );
    }
    
    /**
     * Expects properties to map "webapp", "context-param", "listener", "servlet",
     * "servlet-mapping" and "taglib" to their sections. A missing section is null and is skipped
     * by its configure method. All sections edit the same in-memory document in turn, and the file
     * is written only after every section has been applied.
     */
    public static void processConfiguration( Map properties, IProject project ) {
        IWebProject webProject = JEEProjectManager.createWebProject( project );
        JEE webSpec = webProject.getJEESpec( );
        IFile webXml = webProject.getDeploymentDescriptorFile();
        Document document = null;
        try {
            document = WebXMLUtil.loadWebAppDocument( webXml.getContents(), false );
        }
        catch ( Exception e ) {
            // A descriptor that is missing or cannot be parsed is replaced by a new document built
            // for WEB_VERSION, so the write below then overwrites whatever the file held.
            document = DOMUtil.createWebAppDocument( WEB_VERSION );
        }
        configureWebApp( (WebAppBean) properties.get( "webapp" ),
                        document, webSpec ); //$NON-NLS-1$
        configureContextParam( (Map) properties.get( "context-param" ),
                        document, webSpec ); //$NON-NLS-1$
        configureListener( (Map) properties.get( "listener" ),
                        document, webSpec ); //$NON-NLS-1$
        configureServlet( (Map) properties.get( "servlet" ),
                        document, webSpec ); //$NON-NLS-1$
        configureServletMapping( (Map) properties.get( "servlet-mapping" ),
                        document, webSpec ); //$NON-NLS-1$
        configureTagLib( (Map) properties.get( "taglib" ),
                        document, webSpec ); //$NON-NLS-1$
        // A failed write is logged and not thrown, so a caller cannot tell from this method
        // whether web.xml was updated.
        try {
            JDOMUtil.createXMLFile( webXml, document, true, webXml.getFullPath( ).toString( ) );
        }
        catch ( Exception e ) {
            ReportingCore.getDefault().log(e);
        }
    }

    private static void configureWebApp( WebAppBean bean,
                    Document document, JEE webSpec ) {
    }
    
    private static void configureContextParam( Map properties,
                    Document document, JEE webSpec ) {

        // A null section or document leaves the document untouched; the other configure methods
        // use the same guard, and in each of them a key whose bean is null is skipped.
        if( properties == null || document == null ) {
            return;
        }
        Iterator it = properties.keySet( ).iterator( );
        while( it.hasNext( ) ) {
            String name = DataUtil.getString( it.next( ), false );
            ContextParamBean bean = (ContextParamBean) properties.get( name );
            if( bean == null )
                continue;
            // An existing parameter with the same name is removed before adding, so the bean's
            // value and description replace what web.xml had instead of producing a second entry.
            Element existingParameter = WebXMLUtil.findContextParamElement( document, name );
            if( existingParameter != null ) {
                document.getRootElement( ).removeContent( existingParameter );
            }
            String value = bean.getValue( );;
            String description = bean.getDescription( );
            WebXMLUtil.addContextParamElement( document, name, value, description, webSpec );
        }
    }
    
    private static void configureListener( Map properties,
                    Document document, JEE webSpec ) {

        if( properties == null || document == null ) {
            return;
        }
        Iterator it = properties.keySet( ).iterator( );
        while( it.hasNext( ) ) {
            String name = DataUtil.getString( it.next( ), false );
            ListenerBean bean = (ListenerBean) properties.get( name );
            if( bean == null )
                continue;
            String className = bean.getClassName();

            // Listeners are matched by class name, not by map key. One already declared is left as
            // it is, and two beans naming the same class add it only once because the second
            // lookup finds the first.
            Element listenerElement = WebXMLUtil.findListenerElement( document, className );
            if( listenerElement != null ) {
                continue;
            }
            
            WebXMLUtil.addListenerElement( document, className );
        }
    }
    
    private static void configureServlet( Map properties,
                    Document document, JEE webSpec ) {

        if( properties == null || document == null ) {
            return;
        }
        Iterator it = properties.keySet( ).iterator( );
        while( it.hasNext( ) ) {
            String name = DataUtil.getString( it.next( ), false );
            ServletBean bean = (ServletBean) properties.get( name );
            if( bean == null )
                continue;
            // As with context parameters, a servlet of the same name is removed and added again,
            // so its class always comes from the bean.
            Element servletElement = WebXMLUtil.findServletElement( document, name );
            if( servletElement != null ) {
                document.getRootElement( ).removeContent( servletElement );
            }
            String className = bean.getClassName( );
            WebXMLUtil.addServletElement( document, name, className, null );
        }
    }
    
    private static void configureServletMapping( Map properties,
                    Document document, JEE webSpec ) {

        if( properties == null || document == null ) {
            return;
        }
        Iterator it = properties.keySet( ).iterator( );
        // The map key is the URL pattern and the bean names the servlet. The labelled continue
        // moves to the next key as soon as one existing mapping of that servlet already has that
        // url-pattern. For example, key "/run" with servlet "S" adds nothing when S is already
        // mapped to "/run", but adds a mapping when S only has "/view".
        patterns: while( it.hasNext( ) ) {
            String uri = DataUtil.getString( it.next( ), false );
            ServletMappingBean bean = (ServletMappingBean) properties.get( uri );
            if( bean == null )
                continue;
            String name = bean.getName( );

            List mappings = WebXMLUtil.findServletMappingsForServletName( document, name );
            Iterator iterator = mappings.iterator( );
            while( iterator.hasNext( ) ) {
                Element servletMappingElement = (Element) iterator.next( );
                Element element = JDOMUtil.findElementWithValue( servletMappingElement, URL_PATTERN, uri );
                if ( element != null ) {
                    continue patterns;
                }
            }
            
            WebXMLUtil.addServletMapping( document, name, uri );
        }
    }
    
    private static void configureTagLib(Map properties,
                    Document document, JEE webSpec) {
        if( properties == null || document == null )
            return;
        Iterator it = properties.keySet( ).iterator( );
        while( it.hasNext( ) ) {
            String uri = DataUtil.getString( it.next( ), false );
            TagLibBean bean = (TagLibBean) properties.get( uri );
            if( bean == null )
                continue;
            String location = bean.getLocation( );
            // Tag libraries are added for every key without looking for an existing entry with the
            // same URI.
            WebXMLUtil.addTagLib( document, uri, location, webSpec );
        }
    }
         
    /**
     * Walks the names in the "context-param" section; a null section means there is nothing to
     * fill. Names not declared in web.xml keep the bean they already had.
     */
    private static void initContextParams( Map map, Document webXml ) {
        Map son = (Map) map.get( "context-param" );
        if ( son == null ) {
            return;
        }
        
        Iterator it = son.keySet( ).iterator( );
        while ( it.hasNext( ) ) {
            String name = (String) it.next( );
            Element parameterElement = WebXMLUtil.findContextParamElement( webXml, name );
            if ( parameterElement == null ) {
                continue;
            }
            // Value and description are read as children of the matched context-param, in its
            // namespace.
            Element temp = parameterElement;
            Namespace ns = temp.getNamespace( );
            Element value = temp.getChild( PARAMETER_VALUE, ns );
            Element description = temp.getChild( PARAMETER_DESCRIPTION, ns );
            String parameterValue = (value != null) ? value.getText( ) : null;
            String parameterDescription = (description != null) ? description.getText( ) : null;
            // Only a parameter with a param-value child replaces the map entry, and a missing
            // description becomes an empty string.
            if ( parameterValue != null ) {
                ContextParamBean bean = new ContextParamBean( name, parameterValue );
                bean.setDescription( (parameterDescription == null) ? "" : parameterDescription );
                son.put( name, bean );
            }
        }
    }

}
