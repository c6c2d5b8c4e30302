/*
 * Extends GridLayout so that, when the grid places a figure, the matching yFiles node in the
 * diagram's layout graph gets the same location and size. The figure-to-node map and the viewer
 * both come from the diagram part, so setDiagramPart must be called before any updateYNode runs.
 * Bounds of action figures are first made absolute and shifted by the root figure's client-area
 * origin.
 */
package com.privavik.eclipse.struts2.editor.layout;

import com.privavik.eclipse.modeling.core.layout.GridLayout;
import com.privavik.eclipse.struts2.model.figures.Struts2ActionFigure;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;

import y.base.Node;
import y.layout.DefaultLayoutGraph;

public class Struts2GridLayouter extends GridLayout {

    private Struts2YFilesLayoutEditPart diagramPart;

    public Struts2GridLayouter (XYLayout container, int spacing, int width, int height, int sideLength) {
        super(container, spacing, width, height, sideLength);
    }
    
    /**
     * Adds the origin of the root figure's client area, changing the passed rectangle in place.
     */
    private void translateToRootFigureCoordinates(Rectangle bounds) {
        IFigure rfig = ((GraphicalEditPart)diagramPart.getViewer().getRootEditPart()).getFigure();
        Rectangle b = rfig.getClientArea();
        bounds.translate(b.x, b.y);
    }
    
    private void translateActionToAbsoluteCoordinates(IFigure child, Rectangle bounds) {
        child.translateToAbsolute(bounds);
        translateToRootFigureCoordinates(bounds);
    }
    
    /**
     * The translation for action figures changes the caller's rectangle even when the figure has
     * no yFiles node, in which case the layout graph is left untouched.
     */
    protected void updateYNode(IFigure child, Rectangle bounds) {
        Node yNode = diagramPart.getFigureNodeMap().get(child);
        if (child instanceof Struts2ActionFigure)
            translateActionToAbsoluteCoordinates(child,bounds);
        if (yNode != null) {
            DefaultLayoutGraph layoutGraph = (DefaultLayoutGraph) yNode.getGraph();
            layoutGraph.setLocation(yNode, bounds.x, bounds.y);
            layoutGraph.setSize(yNode, bounds.width, bounds.height);
        }
    }

    public void setDiagramPart(Struts2YFilesLayoutEditPart diagramPart) {
        this.diagramPart = diagramPart;
    }

    /**
     * Any zero field makes the bounds invalid, so a figure placed exactly at x=0 counts as invalid
     * even with a non-zero size.
     */
    protected boolean isBoundsInvalid(Rectangle bounds) {
        if ((bounds.x == 0) || (bounds.y == 0) || (bounds.width == 0) || (bounds.height == 0))
            return true;
        return false;
    }
}
