// Stand-in for the com.aston web page creation wizards (served by no registry): the New JSP wizard, a JSP page
// with an empty HTML body.
package com.aston.wizards.jsp;

import com.aston.NewCreationWizard;

import org.eclipse.core.resources.IProject;

public class NewJspCreationWizard extends NewCreationWizard {

	public NewJspCreationWizard(IProject project) {
		super(project);
		setWindowTitle("New JSP"); //$NON-NLS-1$
	}

	protected String getFileExtension() {
		return "jsp"; //$NON-NLS-1$
	}

	protected String getInitialContent(String fileName) {
		return "<%@ page language=\"java\" contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>\n" //$NON-NLS-1$
				+ "<html>\n<head>\n<title>" + fileName + "</title>\n</head>\n<body>\n</body>\n</html>\n"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
