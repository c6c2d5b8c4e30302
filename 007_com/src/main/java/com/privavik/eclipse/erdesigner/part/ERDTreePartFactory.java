/*
 * Maps a diagram, table or column model object to its tree edit part, and returns null for any
 * other model object, so no tree part is made for it.
 */
package com.privavik.eclipse.erdesigner.part;

import com.privavik.eclipse.erdesigner.model.ERColumn;
import com.privavik.eclipse.erdesigner.model.ERDiagram;
import com.privavik.eclipse.erdesigner.model.ERTableNode;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class ERDTreePartFactory
    implements EditPartFactory {

  public EditPart createEditPart(EditPart context, Object model) {
    if (model instanceof ERTableNode)
      return new ERTreeTableNodeEditPart(model);
    else if (model instanceof ERColumn)
      return new ERTreeColumnEditPart(model);
    else if (model instanceof ERDiagram)
      return new ERTreeDiagramEditPart(model);
    else
      return null;
  }

}
