package com.privavik.eclipse.struts2.model.parts;

import com.privavik.eclipse.struts2.editor.layout.Struts2YFilesLayoutEditPart;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;

/**
 * The contents of the flow diagram's viewer: the edit part of the diagram node, whose free-form
 * layer holds the package, include and page figures at their bounds.
 */
public class Struts2DiagramEditPart extends Struts2YFilesLayoutEditPart {

  @Override
  protected IFigure createFigure() {
    FreeformLayer layer = new FreeformLayer();
    layer.setLayoutManager(new FreeformLayout());
    return layer;
  }

  /** The diagram fills the viewer; it has no bounds of its own. */
  @Override
  protected void refreshVisuals() {
  }
}
