package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import org.w3c.dom.Node;

/**
 * Base class for wizards that apply their result directly to a JSFConfig object.
 * Subclasses implement addElement and replaceElement; which one is called
 * depends on isEditor().
 */
public abstract class JSFConfigObjectWizard extends JSFConfigEditableWizard {
    private JSFConfig jsfConfig;

    /**
     * Adds the wizard result to the given config.
     * @param jsfConfig
     */
    protected abstract void addElement(JSFConfig jsfConfig);
            
    /**
     * Final, so subclasses cannot change which config updateJSFConfig applies the result to.
     */
    public final JSFConfig getJsfConfig() {
        return jsfConfig;
    }
    
    protected abstract void replaceElement(JSFConfig jsfConfig, Node oldNode);

    
    public final void setJsfConfig(JSFConfig jsfConfig) {
        this.jsfConfig = jsfConfig;
    }
    
    /**
     * Returns false only when no JSFConfig was set. In edit mode the holder's node is replaced;
     * otherwise the result is added.
     */
    protected final boolean updateJSFConfig() {
        JSFConfig config = getJsfConfig();
        if (config != null) {
            if (isEditor())
                replaceElement(config, getConfigHolder().getNode());
            else
                addElement(config);
            return true;
        }
        return false;
    }
}
