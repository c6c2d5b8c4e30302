/*
 * Loads a WSDL document through WebServicesParserExt and records which ports use which port types.
 * When asked to, it points each port's SOAP address at a local server URL, then copies the WSDL to
 * a workspace file with CopyWSDLCommand. The constructor only stores settings. Parsing happens
 * only inside copyTo, so getPortTypeMap is empty until copyTo has run.
 */
package com.privavik.eclipse.ws.jaxws;

import com.privavik.eclipse.easie.core.IAppServer;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.extensions.ExtensibilityElement;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jst.ws.internal.consumption.command.common.CopyWSDLCommand;
import org.eclipse.wst.common.internal.environment.eclipse.ConsoleEclipseEnvironment;
import org.eclipse.wst.ws.internal.parser.discovery.WebServicesParserExt;
import org.eclipse.wst.ws.internal.parser.wsil.WebServicesParser;
import org.eclipse.wst.wsdl.internal.impl.WSDLElementImpl;
import org.w3c.dom.Element;

/**
 *	WSDL document Manager
 */
public class WSDLManager {

	private IProgressMonitor monitor;
	
	private String wsdlURI;
	
	private String contextRoot;
	
	private boolean fixLocation;
	
	/**
	 * Holds both directions in one map: port name String to portType QName, and QName back to port
	 * name; when several ports share a portType, the last one parsed wins the reverse entry.
	 */
	private HashMap portPortTypeMap;
	
	private boolean jaxWS;
	
	private IAppServer targetServer;

	/**
	 * Constructor
	 */
	public WSDLManager(String wsdlURI, IProgressMonitor monitor, String contextRoot, 
		boolean fixLocation, boolean jaxWS, IAppServer targetServer) {
        this.portPortTypeMap = new HashMap();
		this.wsdlURI = wsdlURI;
		this.monitor = monitor;
		this.contextRoot = contextRoot;
		this.fixLocation = fixLocation;
		this.jaxWS = jaxWS;
		this.targetServer = targetServer;
	}
	

	/**
	 * Parse the wsdl
	 */
	@SuppressWarnings("unchecked")
	private WebServicesParser parse() {
		WebServicesParser parser = new WebServicesParserExt();
		Definition def = parser.getWSDLDefinition(wsdlURI);
		Map services = def.getServices();
		Iterator iterator = services.values().iterator();
		while (iterator.hasNext()) {
			Service service = (Service)iterator.next();
			
			Map portMap = service.getPorts();
			Iterator portIter = portMap.values().iterator();
			while (portIter.hasNext()) {
				Port port = (javax.wsdl.Port) portIter.next();
				Binding binding = port.getBinding();
				javax.wsdl.PortType portType = binding.getPortType();
				String portName = port.getName();
				portPortTypeMap.put(portName, portType.getQName());
				portPortTypeMap.put(portType.getQName(), portName);
				// Rewrites only extensibility elements whose namespace starts with the WSDL SOAP
				// prefix, which covers both SOAP 1.1 and SOAP 1.2 addresses, by setting location
				// on the underlying DOM element.
				if (fixLocation) {
					Iterator eIterator = port.getExtensibilityElements().iterator();
					while (eIterator.hasNext()) {
						ExtensibilityElement eElement = (ExtensibilityElement) eIterator.next();
						if (eElement instanceof WSDLElementImpl) {
							Element element = ((WSDLElementImpl)eElement).getElement();
							String uri = element.getNamespaceURI();
							if (uri != null && uri.startsWith("http://schemas.xmlsoap.org/wsdl/soap")) 
								element.setAttribute("location",
									getServiceURL(contextRoot, service.getQName().getLocalPart(), portName, jaxWS, targetServer));
						}
					}
				}
			}
		}
		// The same parser goes to the copy command, which receives the definition parsed here,
		// including any rewritten locations.
		return parser;
	}
	
	protected String getServiceURL(String contextRoot, String serviceName, String portName, boolean jaxWS, IAppServer targetServer) {
		return "http://localhost:8080" + contextRoot + "/" + (jaxWS ? portName : "services/" + portName);
	}
	
	/**
	 * Simple mapping between port and portType
	 */
	public HashMap getPortTypeMap() {
		return this.portPortTypeMap;
	}
		

	/**
	 * Copy WSDL to a given location
	 * @param file
	 */
	public void copyTo(IFile file) {
        CopyWSDLCommand cc = new CopyWSDLCommand();
        cc.setEnvironment(new ConsoleEclipseEnvironment());
        
		WebServicesParser parser = parse();
		cc.setWsdlURI(wsdlURI);
		cc.setWebServicesParser(parser);
		String location = file.getLocation().toString();
		// Adds a slash for paths that lack one, so "C:/ws/a.wsdl" becomes "file:/C:/ws/a.wsdl" and
		// "/home/a.wsdl" becomes "file:/home/a.wsdl".
		cc.setDestinationURI("file:" + (location.startsWith("/") ? "" : "/") + location);
		try {
			// Skips the copy when the source URI already equals the destination file's URL; if
			// that URL cannot be built, the copy runs anyway. Parsing has already happened in both
			// cases.
			if (!wsdlURI.equals(file.getLocationURI().toURL().toString()))
				cc.execute(monitor, null);
		} catch (MalformedURLException e) {
			cc.execute(monitor, null);
		}
		      
	}
		
}
