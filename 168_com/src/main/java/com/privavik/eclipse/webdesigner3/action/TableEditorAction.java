/*
 * Abstract base for editor actions that need Mozilla's table-editing interface, fetched fresh from
 * the wrapped MozillaEditor on each call.
 */
package com.privavik.eclipse.webdesigner3.action;

import com.privavik.eclipse.webdesigner3.design.MozillaEditor;

import org.mozilla.xpcom.nsITableEditor;

public abstract class TableEditorAction extends MozillaEditorAction
{
    public TableEditorAction( MozillaEditor mozillaEditor ) {
        super(mozillaEditor);
    }

    protected nsITableEditor getTableEditor( ) {
        return getMozillaEditor().getTableEditor();
    }
}
