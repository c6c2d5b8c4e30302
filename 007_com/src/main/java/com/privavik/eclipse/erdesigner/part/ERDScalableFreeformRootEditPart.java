package com.privavik.eclipse.erdesigner.part;

import org.eclipse.gef.editparts.GridLayer;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;

/** 
 * <p>
 * Overrides the default behavior to get a hold of the figure ER Grid layer that is created. This figure is used for grid snap decorations, which need to
 * communicate with the layer when the grid size or visibility changes.
 */
public class ERDScalableFreeformRootEditPart extends ScalableFreeformRootEditPart {

    /**
     * Null until GEF calls createGridLayer while building the root figures.
     */
    public ERGridLayer gridLayer;
    
    protected GridLayer createGridLayer() {
        gridLayer = new ERGridLayer();
        return gridLayer;        
    }
    
}
