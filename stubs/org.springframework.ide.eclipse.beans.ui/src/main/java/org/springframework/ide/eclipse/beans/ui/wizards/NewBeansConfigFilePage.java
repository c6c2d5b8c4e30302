// Stand-in for Spring IDE's new beans config file page: the workbench's new file page whose initial
// contents are an empty beans document.
package org.springframework.ide.eclipse.beans.ui.wizards;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.springframework.ide.eclipse.core.SpringCoreUtils;

public class NewBeansConfigFilePage extends WizardNewFileCreationPage {

	protected final NamespaceSelectionWizardPage xsdPage;

	public NewBeansConfigFilePage(String pageName, IStructuredSelection selection, NamespaceSelectionWizardPage xsdPage) {
		super(pageName, selection);
		this.xsdPage = xsdPage;
		setTitle("New Spring Bean Definition file"); //$NON-NLS-1$
		setDescription("Create a new Spring Bean Definition file."); //$NON-NLS-1$
	}

	protected InputStream getInitialContents() {
		try {
			return createXMLDocument();
		} catch (Exception e) {
			return null;
		}
	}

	/** An empty beans document in the user's charset. */
	protected InputStream createXMLDocument() throws Exception {
		String nl = SpringCoreUtils.getLineSeparator(null, null);
		String charSet = getUserPreferredCharset();
		String xml = "<?xml version=\"1.0\" encoding=\"" + charSet + "\"?>" + nl //$NON-NLS-1$ //$NON-NLS-2$
				+ "<beans xmlns=\"http://www.springframework.org/schema/beans\"" + nl //$NON-NLS-1$
				+ "   xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" + nl //$NON-NLS-1$
				+ "   xsi:schemaLocation=\"http://www.springframework.org/schema/beans" + nl //$NON-NLS-1$
				+ "        http://www.springframework.org/schema/beans/spring-beans.xsd\">" + nl + nl //$NON-NLS-1$
				+ "</beans>"; //$NON-NLS-1$
		return new ByteArrayInputStream(xml.getBytes(charSet));
	}

	/** The workspace's default charset (UTF-8 when it names no supported one). */
	protected String getUserPreferredCharset() {
		String charSet = ResourcesPlugin.getEncoding();
		try {
			"".getBytes(charSet); //$NON-NLS-1$
			return charSet;
		} catch (UnsupportedEncodingException e) {
			return "UTF-8"; //$NON-NLS-1$
		}
	}
}
