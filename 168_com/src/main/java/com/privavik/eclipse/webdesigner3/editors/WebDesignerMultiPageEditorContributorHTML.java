/*
 * Editor contributor for HTML pages whose source page gets the HTML source action contributor from
 * the factory method.
 */
package com.privavik.eclipse.webdesigner3.editors;

import com.privavik.eclipse.webdesigner3.src.HTMLSourcePageActionContributor;

import org.eclipse.ui.IEditorActionBarContributor;

public class WebDesignerMultiPageEditorContributorHTML extends WebDesignerMultiPageEditorContributor {

    protected IEditorActionBarContributor createSourceEditorContributor() {
        return new HTMLSourcePageActionContributor();
    }
    
}
