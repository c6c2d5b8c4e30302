package com.privavik.eclipse.struts.editor.modeler.model;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

/**
 * A Bendpoint defined by two relative dimensions.
 */

public class StrutsBendpoint implements Bendpoint {

	private Dimension d1;
	private Dimension d2;
	
	/**
	 * Both dimensions stay null until setRelDims is called.
	 */
	public StrutsBendpoint() {}
	
	
	public StrutsBendpoint(Dimension d1, Dimension d2) {
		this.d1 = d1;
		this.d2 = d2;
	}
    /**
     * Return null.
     * @see org.eclipse.draw2d.Bendpoint#getLocation()
     */
    public Point getLocation(){
        // Always null. The position is given only by the two relative dimensions from
        // getFirstRelDim and getSecondRelDim.
        return null;
    }

    /**
     * Get the dimension of this source segment
     */
    public Dimension getFirstRelDim(){
        return this.d1;
    }

    /**
     * Get the dimension of this target segment
     */
    public Dimension getSecondRelDim(){
        return this.d2;
    }
    
    public void setRelDims(Dimension d1, Dimension d2) {
    	this.d1 = d1;
    	this.d2 = d2;
    }

}
