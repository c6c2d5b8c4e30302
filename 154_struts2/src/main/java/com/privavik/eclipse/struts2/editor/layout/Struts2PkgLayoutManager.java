/*
 * Package-level variant of the layout manager that places children with a grid instead of freeform
 * placement. It swaps the inherited grid for a Struts2GridLayouter tied to the same diagram edit
 * part, so grid positions are copied into the yFiles nodes. Every child laid out or given a
 * constraint has its yFiles node flagged in the node map, so the next routing pass reroutes the
 * edges at that node.
 */
package com.privavik.eclipse.struts2.editor.layout;

import com.privavik.eclipse.struts2.model.parts.Struts2DiagramEditPart;

import java.util.Iterator;

import org.eclipse.draw2d.IFigure;

import y.base.Node;

/**
 * A package layout manager for a graph editor
 */
public class Struts2PkgLayoutManager extends Struts2LayoutManager
{

    public static final int GRAPH_BORDER = 10;

    /**
     * Creates a new LayoutManager for the specified editpart.
     * @param rootEditPart The editpart
     */
    public Struts2PkgLayoutManager(Struts2DiagramEditPart rootEditPart) {
        super(rootEditPart);
        // Replaces the grid built by the superclass constructor, and the diagram part is set right
        // away because updateYNode needs its figure-to-node map.
        gridLayout = new Struts2GridLayouter(this, 10, 20,50,10);
        ((Struts2GridLayouter)gridLayout).setDiagramPart(rootEditPart);
    }

    public void layout (IFigure parent) {
        // Grid placement runs first; then every child that has a yFiles node is flagged, and
        // children without one are skipped.
        doGridLayout(parent);
        Iterator it = parent.getChildren().iterator();
        while (it.hasNext()) {
            IFigure child = (IFigure)it.next();
            Node yNode = (Node)diagramEditPart.getFigureNodeMap().get(child);
            if (yNode != null) {
                diagramEditPart.getNodeMap().setBool(yNode, true);
            }
        }
    }

    public void setConstraint (IFigure child, Object constraint) {
        // For a non-null constraint the superclass has already flagged the node; this also flags
        // it when the constraint is null, as long as the child has a mapped node.
        super.setConstraint(child, constraint);
        Node yNode = (Node)diagramEditPart.getFigureNodeMap().get(child);
        if (yNode != null) {
            diagramEditPart.getNodeMap().setBool(yNode, true);
        }
    }
}
