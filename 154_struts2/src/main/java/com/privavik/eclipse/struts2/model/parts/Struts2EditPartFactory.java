package com.privavik.eclipse.struts2.model.parts;

import com.privavik.eclipse.struts2.model.di.Struts2ActionNode;
import com.privavik.eclipse.struts2.model.di.Struts2DiagramNode;
import com.privavik.eclipse.struts2.model.di.Struts2ExtendsEdge;
import com.privavik.eclipse.struts2.model.di.Struts2GraphEdge;
import com.privavik.eclipse.struts2.model.di.Struts2IncludeNode;
import com.privavik.eclipse.struts2.model.di.Struts2PackageNode;
import com.privavik.eclipse.struts2.model.di.Struts2ResultNode;
import com.privavik.eclipse.struts2.model.di.Struts2WebResourceNode;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/** Creates the edit part of each node and edge of the flow diagram. */
public class Struts2EditPartFactory implements EditPartFactory {

  public EditPart createEditPart(EditPart context, Object model) {
    EditPart part;
    if (model instanceof Struts2DiagramNode)
      part = new Struts2DiagramEditPart();
    else if (model instanceof Struts2PackageNode)
      part = new Struts2PackageEditPart();
    else if (model instanceof Struts2ActionNode)
      part = new Struts2ActionEditPart();
    else if (model instanceof Struts2ResultNode)
      part = new Struts2ResultEditPart();
    else if (model instanceof Struts2IncludeNode)
      part = new Struts2IncludeEditPart();
    else if (model instanceof Struts2WebResourceNode)
      part = new Struts2WebResourceEditPart();
    else if (model instanceof Struts2ExtendsEdge)
      part = new Struts2ExtendsEditPart();
    else if (model instanceof Struts2GraphEdge && ((Struts2GraphEdge) model).getTargetNode() instanceof Struts2WebResourceNode)
      part = new Struts2WebResourceEdgeEditPart();
    else if (model instanceof Struts2GraphEdge)
      part = new Struts2ConnectionEditPart();
    else
      throw new IllegalArgumentException("No edit part for " + model);
    part.setModel(model);
    return part;
  }
}
