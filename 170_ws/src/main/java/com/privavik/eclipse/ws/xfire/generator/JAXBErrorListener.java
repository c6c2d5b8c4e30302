/*
 * Routes XJC schema-compiler diagnostics into the plug-in log. Error and fatal error both map to
 * ERROR severity, info maps to INFO, and warning maps to WARNING.
 */
package com.privavik.eclipse.ws.xfire.generator;

import com.privavik.eclipse.ws.xfire.XFireCore;
import com.sun.tools.xjc.api.ErrorListener;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.SAXParseException;

/**
 * Listener for JAXB schema parsing messages.
 * 
 * 
 */
public class JAXBErrorListener implements ErrorListener {


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sun.tools.xjc.api.ErrorListener#error(org.xml.sax.SAXParseException)
	 */
	public void error(SAXParseException exception) {
		log(exception, IStatus.ERROR);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sun.tools.xjc.api.ErrorListener#fatalError(org.xml.sax.SAXParseException
	 * )
	 */
	public void fatalError (SAXParseException exception) {
		log(exception, IStatus.ERROR);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sun.tools.xjc.api.ErrorListener#info(org.xml.sax.SAXParseException)
	 */
	public void info(SAXParseException exception) {
		log(exception, IStatus.INFO);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sun.tools.xjc.api.ErrorListener#warning(org.xml.sax.SAXParseException)
	 */
	public void warning(SAXParseException exception) {
		log(exception, IStatus.WARNING);
	}

	/**
	 * Builds a Status with the plug-in id, code 0 and the localized message, and attaches the
	 * exception so its stack trace is logged. A null exception is dropped without logging.
	 */
	private void log(SAXParseException exception, int severity) {
		if (exception != null) {
			XFireCore.getDefault().log(new Status(severity, "com.privavik.eclipse.ws.xfire", 0, exception.getLocalizedMessage(), exception)); //$NON-NLS-1$
		}
	}
}
