/*
 * Editor contributor for JSP pages that differs from the shared base only by giving the source
 * page a JSP source action contributor.
 */
package com.privavik.eclipse.webdesigner3.editors;

import com.privavik.eclipse.webdesigner3.src.JSPSourcePageActionContributor;

import org.eclipse.ui.IEditorActionBarContributor;

/**
 * WebDesigner editor contributor
 *
 */
public class WebDesignerMultiPageEditorContributorJSP extends WebDesignerMultiPageEditorContributor {

    protected IEditorActionBarContributor createSourceEditorContributor() {
        return new JSPSourcePageActionContributor();
    }
    
}
