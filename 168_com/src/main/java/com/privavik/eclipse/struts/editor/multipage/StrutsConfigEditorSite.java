package com.privavik.eclipse.struts.editor.multipage;

import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.wst.xml.core.internal.provisional.contenttype.ContentTypeIdForXML;

/**
 * Helper class used by the Struts config editor.
 */

class StrutsConfigEditorSite extends MultiPageEditorSite {

    private MultiPageEditorPart part;
    
	StrutsConfigEditorSite(MultiPageEditorPart multiPageEditor, IEditorPart editor) {
		super(multiPageEditor, editor);
		this.part = multiPageEditor;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.MultiPageEditorSite#getActionBarContributor()
	 * Necessary to return the correct IEditorActionBarContributor for the multi page editor
	 * from which it shall delegate the calls on the actions to the contained source editor.
	 * @return the multi page's editor contributor
	 */
	public IEditorActionBarContributor getActionBarContributor() {
		// Returns the enclosing multi-page editor's contributor, so nested page editors share it
		// rather than getting their own.
		return part.getEditorSite().getActionBarContributor();
	}

	public String getId() {
        // Text pages report the XML content type id with ".source" appended. Every other page
        // reports the fixed Struts config editor id.
        if (getEditor() instanceof ITextEditor) {
            return new StringBuffer(
                    ContentTypeIdForXML.ContentTypeID_XML).append(
                    ACTION_ID_SUFFIX).toString();
        } else {
            return "com.privavik.eclipse.struts.strutsconfigeditor"; //$NON-NLS-1$
        }
	}

	private static final String ACTION_ID_SUFFIX = ".source"; //$NON-NLS-1$	
}
