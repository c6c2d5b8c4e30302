/*
 * Turns a dropped file into a script element that points at it. The constructor hands the
 * superclass the JavaScript content type id. createHtml builds the element with WizardUtil
 * helpers, giving it a text/javascript type and a src attribute.
 */
package com.privavik.eclipse.webdesigner3.dnd;

import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.javascript.core.internal.contenttype.ContentTypeIdForJavaScript;

/**
 * Processes JavaScript file drops in HTML files
 */
public class ScriptFileDropProcessor extends ContentTypeDrivenDropProcessor {

    public ScriptFileDropProcessor() {
        super(ContentTypeIdForJavaScript.ContentTypeID_JAVASCRIPT);
    }

    protected String createHtml(IFile dragFile, IFile documentResource) {
        StringBuffer buf = new StringBuffer();
        WizardUtil.beginHTMLElement(buf, "script"); //$NON-NLS-1$
        WizardUtil.addHTMLAttribute(buf, "type", "text/javascript"); //$NON-NLS-1$ //$NON-NLS-2$
        // The path runs from the edited document to the dropped file, so the reference resolves
        // from the page's own folder.
        WizardUtil.addHTMLAttribute(buf, "src", WizardUtil.getRelativePath(dragFile, documentResource)); //$NON-NLS-1$
        WizardUtil.closeAttrList(buf, false);
        // An explicit closing tag follows the opening tag, giving an empty script element.
        WizardUtil.closeHTMLElement(buf, "script"); //$NON-NLS-1$
        return buf.toString();
    }

    /* (non-Javadoc)
     * @see com.privavik.eclipse.webdesigner3.dnd.ContentTypeDrivenDropProcessor#getDropDestination()
     */
    public int getDropDestination() {
        return 1;
    }

}
