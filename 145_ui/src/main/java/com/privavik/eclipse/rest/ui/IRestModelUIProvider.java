/*
 * Defines what a UI provider supplies for REST model elements: an icon for the type, an icon for
 * each element, and a way to check for and open an element's source.
 */
package com.privavik.eclipse.rest.ui;

import com.privavik.eclipse.rest.model.IRestModelElement;

import org.eclipse.swt.graphics.Image;

public interface IRestModelUIProvider {

    public abstract Image getTypeIcon();
    
    public abstract Image getIcon( IRestModelElement forElement );
    
    public abstract boolean canOpenSource( IRestModelElement forElement );
    
    public abstract void openSource( IRestModelElement forElement );
    
}
