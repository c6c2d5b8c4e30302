/*
 * Turns a dropped file whose content type is CSS, or a kind of CSS, into a stylesheet link element
 * and routes it to the document's head. The superclass checks the content type, so createHtml runs
 * only for matching files.
 */
package com.privavik.eclipse.webdesigner3.dnd;

import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.css.core.internal.provisional.contenttype.ContentTypeIdForCSS;

public class CSSFileDropProcessor extends ContentTypeDrivenDropProcessor {
	public CSSFileDropProcessor() {
		super(ContentTypeIdForCSS.ContentTypeID_CSS);
	}

	protected String createHtml(IFile file, IFile webdesignerFile) {
		StringBuffer html = new StringBuffer();

		WizardUtil.beginHTMLElement(html, "link"); //$NON-NLS-1$
		WizardUtil.addHTMLAttribute(html, "rel", "stylesheet"); //$NON-NLS-1$ //$NON-NLS-2$
		// The href is the stylesheet's path relative to the file being edited.
		WizardUtil.addHTMLAttribute(html, "href", WizardUtil.getRelativePath(file, webdesignerFile)); //$NON-NLS-1$
		WizardUtil.addHTMLAttribute(html, "type", "text/css"); //$NON-NLS-1$ //$NON-NLS-2$
		WizardUtil.closeAttrList(html, false);
		WizardUtil.closeHTMLElement(html, "link"); //$NON-NLS-1$

		return html.toString();
	}

	/**
	 * HEAD makes FileDropAction insert the link through insertIntoHeader.
	 */
	public int getDropDestination() {
		return HEAD;
	}
}
