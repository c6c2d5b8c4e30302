/*
 * Edits a web.xml deployment descriptor through the XML model the superclass provides, adding
 * JAX-WS and Jersey servlet entries. addEndpoints uses namespaced XPath queries to find which port
 * URL patterns have no servlet-mapping yet. It then makes sure the JAX-WS context listener and
 * servlet exist, and adds one mapping per missing pattern. The Jersey methods find or create a
 * ServletContainer servlet and its packages init-param. New servlets and mappings go through
 * addChild so they land before later-section elements, and new listener, servlet, mapping and
 * init-param elements are passed to format.
 */
package com.privavik.eclipse.ws.jaxws;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.xml.XMLFile;
import com.sun.tools.ws.processor.model.Port;
import com.sun.tools.ws.processor.model.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * 
 *	Edit the web.xml file 
 */
public class WEBXMLFile extends XMLFile {
	/**
	 * Class names written into, and matched against, the servlet-class and listener-class text of
	 * web.xml.
	 */
	private static final String WSSERVLET = "com.sun.xml.ws.transport.http.servlet.WSServlet";
	private static final String CONTEXT_LISTENER = "com.sun.xml.ws.transport.http.servlet.WSServletContextListener";
	private static final String JAX_RS_SERVLET_CONTAINER = "com.sun.jersey.spi.container.servlet.ServletContainer";

	/**
	 * SERVLET MAPPING TAG
	 */
	protected static final String SERVLET_MAPPING_TAG = "servlet-mapping";
	
	/**
	 * SERVLET TAG
	 */
	protected static final String SERVLET_TAG = "servlet";
	
	/**
	 * SERVLET NAME
	 */
	protected static final String SERVLET_NAME_TAG = "servlet-name";
	
	/**
	 * SERVLET CLASS TAG
	 */
	protected static final String SERVLET_CLASS_TAG = "servlet-class";
	
	/**
	 * LISTENER
	 */
	protected static final String LISTENER_TAG = "listener";
	
	/**
	 * LISTENER CLASS
	 */
	protected static final String LISTENER_CLASS_TAG = "listener-class";
	
	/**
	 * URL PATTERN
	 */
	protected static final String URL_PATTERN_TAG = "url-pattern";
	
	
	/**
	 * Names of web-app children that must follow servlet declarations; addChild inserts a new
	 * element before the first direct child whose name is in this set.
	 */
	protected static final HashSet<String> afterServletElement = 
		new HashSet<String>();
	
	static {
		afterServletElement.add("servlet-mapping");
		afterServletElement.add("session-config");
		afterServletElement.add("mime-mapping");
		afterServletElement.add("welcome-file-list");
		afterServletElement.add("error-page");
		afterServletElement.add("taglib");
		afterServletElement.add("resource-env-ref");
		afterServletElement.add("resource-ref");
		afterServletElement.add("security-constraint");
		afterServletElement.add("login-config");
		afterServletElement.add("security-role");
		afterServletElement.add("env-entry");
		afterServletElement.add("ejb-ref");
		afterServletElement.add("ejb-local-ref");
	}
	
	/**
	 * Binds the jee prefix used by every XPath expression in this class to the Java EE namespace
	 * URI.
	 */
	private static final MENamespaceContext nsContext = new MENamespaceContext(
			"http://java.sun.com/xml/ns/javaee", "jee");
	
	/**
	 * WebXML constructor
	 * @param xmlFile
	 */
	public WEBXMLFile(IFile xmlFile) {
		// Passes true in the position the other constructor fills with editMode.
		super(xmlFile, false, true);
	}
	
	/**
	 * WebXML constructor
	 * @param xmlFile
	 * @param editMode
	 */
	public WEBXMLFile(IFile xmlFile, boolean editMode) {
		super(xmlFile, false, editMode);
	}
		
	/**
	 * Add the servlet-mapping elements based on the ports from the map
	 */
	public boolean addEndpoints(HashMap servicePortsMap){
		//Get the port names from servicePortsMap and pass them to addEndpoints
		List portNames = new ArrayList();
		
		// Each map value is expected to be a List of Port; the local part of every port name
		// across all services is collected.
		Iterator iter = servicePortsMap.values().iterator();
		while (iter.hasNext()){
			List ports = (List)iter.next();
			Iterator portIter = ports.iterator();
			while (portIter.hasNext()){
				Port port = (Port)portIter.next();
				portNames.add(port.getName().getLocalPart());
			}
		}
		
		// An empty map makes toArray()[0] throw ArrayIndexOutOfBoundsException; with several
		// services, which name is used depends on HashMap iteration order.
		Service service = (Service)servicePortsMap.keySet().toArray()[0];
		return addEndpoints(service.getName().getLocalPart(), portNames);
	}

	/**
	 * Add the servlet-mapping elements based on the ports to deploy
	 */
	public boolean addEndpoints(String serviceName, List portNames) {
		IDOMDocument document = getXMLModel().getDocument();

    	XPathFactory factory = XPathFactory.newInstance();
    	XPath xPath = factory.newXPath();
    	xPath.setNamespaceContext(nsContext);
    	
    	//Find the servlet-mapping elements in order to find url-patterns
    	List missingPatterns = new ArrayList();
    	Iterator portIter = portNames.iterator();
       	while (portIter.hasNext()){
       		// A port named HelloPort yields the pattern "/HelloPort".
       		String urlPattern = "/" + (String)portIter.next();
    		// normalize-space lets a url-pattern with surrounding whitespace still match; if
    		// evaluation throws, the exception is ignored and the pattern is not counted as
    		// missing.
    		String expr = "//jee:servlet-mapping[normalize-space(jee:url-pattern)=\"" + urlPattern + "\"]";
    		try {
    			Object node = xPath.evaluate(expr, document, 
    					XPathConstants.NODE);
    			if (node == null){
    				//servlet-mapping for this port doesn't exist so add this urlPattern
    				missingPatterns.add(urlPattern);
    			}
    		} catch (XPathExpressionException err) {
    			
    		}
			
    	}
       	
       	// Returns false when every port already has a mapping; the document is then left
       	// untouched, and no listener is added either.
       	if (missingPatterns.size() == 0){
    		return false;
    	}
       	
		Object listenerNode = null;
		try {
			listenerNode = xPath.evaluate( 
				"//jee:listener[normalize-space(jee:listener-class)=\"" + CONTEXT_LISTENER + "\"]", 
				document, 
				XPathConstants.NODE);
		} catch(XPathExpressionException err) {
			
		}

		// Takes the first element named web-app, which must exist for the inserts below.
		Element webAppElement = (Element) 
			document.getElementsByTagName("web-app").item(0);
		// The listener is appended at the end of web-app directly, not placed through addChild.
		if (listenerNode == null) {
			Element listener = createWSListenerElement(document);
			webAppElement.appendChild(listener);
			this.format(listener);
		}
		
		//Find the servlet element to be used by created the servlet-mapping elements
		Object servletNode = null;
		try {
			servletNode = xPath.evaluate( 
				"//jee:servlet[normalize-space(jee:servlet-class)=\"" + WSSERVLET + "\"]", 
				document, 
				XPathConstants.NODE);
		} catch(XPathExpressionException err) {
			
		}
		String wsServletName;
		// With no WSServlet present, a new one is created and named after the service; otherwise
		// the existing servlet-name is reused so the new mappings point to that servlet.
		if (servletNode == null) {
			wsServletName = serviceName;
			Element servlet = createServletElement(
			        document, wsServletName, WSSERVLET, true);
			addChild(webAppElement, servlet);
			this.format(servlet);
		} else
			wsServletName = getElementValue(SERVLET_NAME_TAG, (Element) servletNode);
		
		//Add the servlet-mapping elements now
		Iterator iter = missingPatterns.iterator();
		// Each missing pattern gets its own servlet-mapping linked by wsServletName.
		while (iter.hasNext()){
			String urlPattern = (String)iter.next();
			Element mapping = createServletMappingElement(
				document, wsServletName, urlPattern);
			addChild(webAppElement, mapping);
			this.format(mapping);
		}
		
		// True signals that the document was changed.
		return true;
	}

    /**
     * Looks up the first descendant with the given tag (not only direct children) and returns its
     * first child's trimmed text, or null when there is no such element; a found element must have
     * a child node.
     */
    protected String getElementValue (String childName, Element servlet) {
        Element servletName = (Element) servlet.getElementsByTagName(childName).item(0);
        if (servletName != null)
            return servletName.getFirstChild().getNodeValue().trim();
        return null;
    }
    
    /**
     * Scans direct children in document order. For example, with children servlet, servlet-mapping
     * and welcome-file-list, a new servlet or mapping goes before the existing servlet-mapping.
     * When no listed element is found, the child is appended at the end.
     */
    protected void addChild (Element webAppElement, Element child) {
    	NodeList children = webAppElement.getChildNodes();
    	for (int i = 0; i < children.getLength(); ++i) {
    		Node node = children.item(i);
    		if (afterServletElement.contains(node.getNodeName())) {
    			webAppElement.insertBefore(child, node);
    			return;
    		}
    	}
    	
    	webAppElement.appendChild(child);
    }
    
    /**
     * The servlet-name child ties this mapping to the servlet declared with the same name.
     */
    protected Element createServletMappingElement(IDOMDocument doc, String linkName, String pattern) {
    	Element sMappingElement = doc.createElement(SERVLET_MAPPING_TAG);
		Element sNameElement = doc.createElement(SERVLET_NAME_TAG);
    	sNameElement.appendChild(doc.createTextNode(linkName));
    	sMappingElement.appendChild(sNameElement);
    	Element patternElement = doc.createElement(URL_PATTERN_TAG);
    	patternElement.appendChild(doc.createTextNode(pattern));
    	sMappingElement.appendChild(patternElement);
    	return sMappingElement;
    }
    
	/**
	 * Builds listener > listener-class holding CONTEXT_LISTENER.
	 */
	private Element createWSListenerElement(IDOMDocument doc) {
    	Element lElement = doc.createElement(LISTENER_TAG);
    	Element lClassElement = doc.createElement(LISTENER_CLASS_TAG);
    	lClassElement.appendChild(doc.createTextNode(
    			CONTEXT_LISTENER));
    	lElement.appendChild(lClassElement);
    	
    	return lElement;
    }
    
    
    /**
     * Children are written in the order description (optional), display-name, servlet-name,
     * servlet-class, load-on-startup, and servletName fills both display-name and servlet-name.
     */
    private Element createServletElement (IDOMDocument doc, String servletName, String className, boolean addDescription) {
    	Element servletElement = doc.createElement(SERVLET_TAG);
    	
    	if (addDescription) {
    		Element sDescriptionElement = doc.createElement("description");
    		sDescriptionElement.appendChild(
    			doc.createTextNode("JAX-WS endpoint - " + servletName));
    		servletElement.appendChild(sDescriptionElement);
    	}
    	
    	Element sDisplayElement = doc.createElement("display-name");
    	sDisplayElement.appendChild(doc.createTextNode(servletName));
    	servletElement.appendChild(sDisplayElement);
    	
    	Element sNameElement = doc.createElement(SERVLET_NAME_TAG);
    	sNameElement.appendChild(doc.createTextNode(servletName));
    	servletElement.appendChild(sNameElement);
    	Element sClassElement = doc.createElement(SERVLET_CLASS_TAG);
    	sClassElement.appendChild(doc.createTextNode(className));
    	servletElement.appendChild(sClassElement);
    	
    	//Add the load-on-startup element after the servlet-class element
    	Element loadElement = doc.createElement("load-on-startup");
    	// Asks the container to start this servlet at deployment, with start order 1.
    	loadElement.appendChild(doc.createTextNode("1"));
    	servletElement.appendChild(loadElement);
    	
    	return servletElement;
    }
    
    /**
     * Creates the servlet (without a description) and its mapping without checking for an existing
     * one, and returns the servlet so callers can add init-params to it.
     */
    public Element addJerseyServlet (String servletName, String pattern) {
    	IDOMDocument document = getXMLModel().getDocument();
    	Element webAppElement = (Element)document.getElementsByTagName("web-app").item(0);
    	Element servlet = createServletElement(document, servletName, JAX_RS_SERVLET_CONTAINER, false);
    	addChild(webAppElement, servlet);
    	format(servlet);
    	
    	Element mapping = createServletMappingElement(document, servletName, pattern);
    	addChild(webAppElement, mapping);
    	format(mapping);    	
    	
    	return servlet;
    }
    
    /**
     * Two-step lookup: the servlet-name of the first Jersey servlet, then the url-pattern of the
     * mapping that carries that name. It returns null when either step finds nothing or the first
     * expression fails.
     */
    public String getJerseyServletPattern() {
    	IDOMDocument document = getXMLModel().getDocument();
    	
    	XPathFactory factory = XPathFactory.newInstance();
    	XPath xPath = factory.newXPath();
    	xPath.setNamespaceContext(nsContext);
    	
    	String expr = "//jee:servlet[normalize-space(jee:servlet-class)=\"" + JAX_RS_SERVLET_CONTAINER + "\"]/jee:servlet-name";
    	Element jerseyServletName = null;
    	try {
    		jerseyServletName = (Element)xPath.evaluate(expr, document, XPathConstants.NODE);
    	} catch (XPathExpressionException err) {
    		return null;
    	}
    	if (jerseyServletName == null)
    		return null;
    	String name = jerseyServletName.getFirstChild().getNodeValue().trim();
    	
    	expr = "//jee:servlet-mapping[normalize-space(jee:servlet-name)=\"" + name + "\"]/jee:url-pattern";
    	Element pattern = null;
    	try {
    		pattern = (Element)xPath.evaluate(expr, document, XPathConstants.NODE);
    	} catch (XPathExpressionException err) {}
    	
    	return pattern != null ? pattern.getFirstChild().getNodeValue().trim() : null;
    }
    
    public boolean addJerseyPackage(String packageName) {
    	IDOMDocument document = getXMLModel().getDocument();
    	
    	XPathFactory factory = XPathFactory.newInstance();
    	XPath xPath = factory.newXPath();
    	xPath.setNamespaceContext(nsContext);

    	String expr = "//jee:servlet[normalize-space(jee:servlet-class)=\"" + JAX_RS_SERVLET_CONTAINER + "\"]";
    	Element jerseyServlet = null;
    	try {
    		jerseyServlet = (Element)xPath.evaluate(expr, document, XPathConstants.NODE);
    	} catch (XPathExpressionException err) {}
    	
    	if(jerseyServlet == null)
    		jerseyServlet = addJerseyServlet("JAX-RS REST Servlet", "/services/*");
    	
    	// The relative path is evaluated against jerseyServlet, so only that servlet's init-params
    	// are searched.
    	expr = "jee:init-param[normalize-space(jee:param-name)=\"com.sun.jersey.config.property.packages\"]/jee:param-value";
    	Element paramValue = null;
    	try {
    		paramValue = (Element)xPath.evaluate(expr, jerseyServlet, XPathConstants.NODE);
    	} catch (XPathExpressionException err) {}
    	
    	if(paramValue == null) {
    		Element initParam = document.createElement("init-param");
    		
    		Element paramName = document.createElement("param-name");
    		paramName.appendChild(document.createTextNode("com.sun.jersey.config.property.packages"));
    		initParam.appendChild(paramName);
    		
    		paramValue = document.createElement("param-value");
    		paramValue.appendChild(document.createTextNode(packageName));
    		initParam.appendChild(paramValue);
    		
    		// The init-param goes right after servlet-class; in a servlet built by
    		// createServletElement that puts it before load-on-startup, and with no following
    		// sibling it is appended.
    		Element afterServletClass = null;
    		try {
    			afterServletClass = (Element)xPath.evaluate("jee:servlet-class/following-sibling::*", 
    				jerseyServlet, 
    				XPathConstants.NODE);
    		} catch (XPathExpressionException err) {}
    		
    		if(afterServletClass == null)
    			jerseyServlet.appendChild(initParam);
    		else
    			jerseyServlet.insertBefore(initParam, afterServletClass);
    		
    		this.format(initParam);
    		return true;
    	} else {
    		// A param-value with no child or empty text simply receives the package name.
    		Node firstChild = paramValue.getFirstChild();
    		String value = firstChild != null ? firstChild.getNodeValue() : null;
    		if(Util.isNullOrEmpty(value)) {
    			value = packageName;
    			paramValue.appendChild(document.createTextNode(value));
    			return true;
    		} else {
    			// Entries are compared exactly, without trimming. For example, value "a.b,c.d"
    			// plus "e.f" becomes "a.b,c.d,e.f", while adding "c.d" changes nothing and returns
    			// false.
    			String[] values = value.split(",");
    			int i = 0;
    			for(; i < values.length; i++)
    				if(packageName.equals(values[i]))
    					break;
    			
    			if(i == values.length) {
    				value = value + "," + packageName;
    				// Only the first child is replaced, because the old value was read from that
    				// child.
    				Node temp = paramValue.getFirstChild();
    				Text mytext = document.createTextNode(value);
    				paramValue.replaceChild(mytext, temp);
    				
    				return true;
    			}
    			
    			return false;
    		}
    	}
    }

}
