// Stand-in for WTP's org.eclipse.jst.jsp.core (served by no registry): the JSP content type and its file extensions.
package org.eclipse.jst.jsp.core.internal.provisional.contenttype;

public class ContentTypeIdForJSP {

	public static final String ContentTypeID_JSP = "org.eclipse.jst.jsp.core.jspsource"; //$NON-NLS-1$

	/** The content type of JSP fragments (included pages). */
	public static final String ContentTypeID_JSPFRAGMENT = "org.eclipse.jst.jsp.core.jspfragmentsource"; //$NON-NLS-1$

	private static final String[] JSP_EXTENSIONS = { "jsp", "jspf", "jspx", "jsv", "jtpl" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private ContentTypeIdForJSP() {
	}

	/** Where a JSP extension (".jsp", ...) starts in the file name, or -1 when the name has none. */
	public static int indexOfJSPExtension(String filename) {
		int dot = filename.lastIndexOf('.');
		if (dot < 0)
			return -1;
		String extension = filename.substring(dot + 1);
		for (String jspExtension : JSP_EXTENSIONS) {
			if (jspExtension.equalsIgnoreCase(extension))
				return dot;
		}
		return -1;
	}
}
