/*
 * Finishes an edit wizard in two steps. perform first lets the subclass pull data from its pages
 * through updateConfig, then writes the config only when shouldGenerateXML returns true. Otherwise
 * it reports success without writing anything.
 */
package com.privavik.eclipse.jsf.wizards;

public abstract class JSFConfigEditableWizard extends JSFWizard {
    private Object element = null;
    
    protected abstract void updateConfig();
    
    protected abstract boolean shouldGenerateXML();
    
    public boolean perform() {
        updateConfig();
        if (shouldGenerateXML())
            return updateJSFConfig();
        return true;
    }
    
    protected abstract boolean updateJSFConfig();

    public Object getElement() {
        return element;
    }


    public void setElement(Object object) {
        element = object;
    }
}
