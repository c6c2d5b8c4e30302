// Stand-in for WTP's org.eclipse.jst.ws.consumption (served by no registry): writes the WSDL definition that the parser
// holds for a URI (with the caller's changes) to a destination file URI. The documents it imports are not copied.
package org.eclipse.jst.ws.internal.consumption.command.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;

import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.environment.IEnvironment;
import org.eclipse.wst.ws.internal.parser.wsil.WebServicesParser;

public class CopyWSDLCommand {

	private static final String PLUGIN_ID = "org.eclipse.jst.ws.consumption"; //$NON-NLS-1$

	private IEnvironment environment;
	private String wsdlURI;
	private String destinationURI;
	private WebServicesParser parser;

	public void setEnvironment(IEnvironment environment) {
		this.environment = environment;
	}

	public void setWsdlURI(String wsdlURI) {
		this.wsdlURI = wsdlURI;
	}

	public void setDestinationURI(String destinationURI) {
		this.destinationURI = destinationURI;
	}

	public void setWebServicesParser(WebServicesParser parser) {
		this.parser = parser;
	}

	public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
		IStatus status;
		try {
			WebServicesParser source = parser != null ? parser : new WebServicesParser();
			Definition definition = source.getWSDLDefinition(wsdlURI);
			if (definition == null) {
				status = new Status(IStatus.ERROR, PLUGIN_ID, "Unable to read " + wsdlURI); //$NON-NLS-1$
			} else {
				File file = toFile(destinationURI);
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					WSDLFactory.newInstance().newWSDLWriter().writeWSDL(definition, out);
				}
				status = Status.OK_STATUS;
			}
		} catch (Exception e) {
			status = new Status(IStatus.ERROR, PLUGIN_ID, "Unable to copy " + wsdlURI + " to " + destinationURI, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!status.isOK() && environment != null)
			environment.report(status);
		return status;
	}

	/** Accepts file URIs such as file:/C:/w/a.wsdl and file://tmp/a.wsdl as well as file:///tmp/a.wsdl. */
	private static File toFile(String uri) {
		String path = uri.startsWith("file:") ? uri.substring("file:".length()) : uri; //$NON-NLS-1$ //$NON-NLS-2$
		while (path.startsWith("//")) //$NON-NLS-1$
			path = path.substring(1);
		try {
			return new File(new URI("file", null, path, null)); //$NON-NLS-1$
		} catch (Exception e) {
			return new File(path);
		}
	}
}
