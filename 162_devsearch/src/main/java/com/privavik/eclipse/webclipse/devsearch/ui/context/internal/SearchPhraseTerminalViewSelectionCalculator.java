/*
 * Supplies the search phrase from the text selected in a terminal tab, reaching the terminal
 * control only through reflection. isEnabled keeps the calculator only when the terminal view
 * bundle is present. calculateValue runs only on non-auto searches when no phrase has been set
 * yet. It takes the first element of a structured selection and, if that is a tab item whose data
 * object has getControl, calls getSelectionText on the returned control.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.context.internal;

import com.privavik.eclipse.webclipse.devsearch.ui.DevSearchPlugin;
import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext;
import com.privavik.eclipse.webclipse.devsearch.ui.context.SinglePropertyContextCalculator;

import java.lang.reflect.Method;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This calculator supports the Eclipse Terminal View.
 * 
 * The idea is to use a terminal's current selection text as the search phrase.
 * The terminal control is accessed by reflection, so org.eclipse.tm.terminal.view.ui
 * is not needed at compile time.
 */
public class SearchPhraseTerminalViewSelectionCalculator extends SinglePropertyContextCalculator {
    
    public SearchPhraseTerminalViewSelectionCalculator() {
        super("search-phrase");
    }

    @Override
    public boolean isEnabled() {
        // Checked once, when DevSearchContextManagerImpl builds its list; returning false drops
        // this calculator.
        return SearchUtil.isBundleInstalled("org.eclipse.tm.terminal.view.ui");
    }

    @Override
    protected Object calculateValue(IDevSearchContext context) {
        if ( context.isAutoSearch()) {
            return null;
        }
        Object result = null;
        if (context.getSearchPhrase() != null) {
            return null;
        }
        
        if (context.getPart() instanceof IWorkbenchPart) {
            ISelection sel = context.getSelection();
            if (sel instanceof IStructuredSelection) {
                IStructuredSelection s = (IStructuredSelection) sel;
                Object e = s.getFirstElement();
                // Only a CTabItem first element is handled; any other element, or an empty
                // selection, leaves result null.
                if (e instanceof CTabItem) {
                    CTabItem item = (CTabItem) e;
                     Object data = item.getData();
                     if (data != null) {
                         try {
                            // Both methods are looked up on the runtime class, so any type with
                            // public no-argument getControl and getSelectionText works. The value
                            // returned is whatever getSelectionText gives, not cast to String.
                            Method getControlMethod = data.getClass().getMethod("getControl");
                            Object control =  getControlMethod.invoke(data);                                          
                            Method getSelectionTextMethod = control.getClass().getMethod("getSelectionText");
                            Object selectedText =  getSelectionTextMethod.invoke(control);
                            result = selectedText;
                        } catch (Exception ex) {
                            // Any failure, such as a missing method or a null control, is logged
                            // and result stays null.
                            DevSearchPlugin.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.devsearch", "Cannot perform DevSearch search for a current selection"));                 
                        }                         
                     }
                    
                }
            }
        }    
        return result;
    }
}
