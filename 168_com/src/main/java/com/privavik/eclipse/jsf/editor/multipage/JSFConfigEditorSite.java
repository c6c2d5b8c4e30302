/*
 * Gives each page nested in the JSF config editor its own site that shares the multi-page editor's
 * action bar contributor. It reports an id that depends on the page, so text pages identify as XML
 * source and other pages as the JSF config editor.
 */
package com.privavik.eclipse.jsf.editor.multipage;

import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.xml.core.internal.provisional.contenttype.ContentTypeIdForXML;

class JSFConfigEditorSite extends MultiPageEditorSite {

    private MultiPageEditorPart part;

    JSFConfigEditorSite(MultiPageEditorPart multiPageEditor, IEditorPart editor) {
        super(multiPageEditor, editor);
        part = multiPageEditor;
    }

    public IEditorActionBarContributor getActionBarContributor() {
        // share the multi-page editor's contributor
        return part.getEditorSite().getActionBarContributor();
    }

    public String getId() {
        if (getEditor() instanceof ITextEditor) { // source page
            // Text editor pages report the XML content type id followed by ".source".
            return new StringBuffer(ContentTypeIdForXML.ContentTypeID_XML)
                    .append(".source").toString(); //$NON-NLS-1$
        } else { // default design page
            // The same id init checks for when it picks a fallback editor.
            return "com.privavik.eclipse.jsf.jsfconfigeditor"; //$NON-NLS-1$
        }
    }
}
