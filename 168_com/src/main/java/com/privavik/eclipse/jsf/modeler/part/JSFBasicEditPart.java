/*
 * Base GEF edit part that ties a figure to a JSFBasicModel. Activation registers it as a property
 * listener on the model, and deactivation removes it. A "children" event rebuilds the child edit
 * parts from the model's child list. Subclasses supply the figure, since this one returns null.
 */
package com.privavik.eclipse.jsf.modeler.part;

import com.privavik.eclipse.jsf.modeler.model.JSFBasicModel;
import com.privavik.eclipse.jsf.modeler.policy.EntityHighlightEditPolicy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

public abstract class JSFBasicEditPart extends AbstractGraphicalEditPart
  implements PropertyChangeListener {

  public JSFBasicEditPart() {
  }


  public void activate() {
    // The guard keeps a repeated activate call from adding this listener to the model twice.
    if (isActive())
      return;
    super.activate();
    ((JSFBasicModel) getModel()).addPropertyChangeListener(this);
  }


  public void deactivate() {
    if (!isActive())
      return;
    super.deactivate();
    ((JSFBasicModel) getModel()).removePropertyChangeListener(this);
  }


  protected IFigure createFigure() {
    return null;
  }


  protected void createEditPolicies() {
    installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE,
      new EntityHighlightEditPolicy());
  }


  public void propertyChange(PropertyChangeEvent pcEvent) {
    String event = pcEvent.getPropertyName();
    if (event.equals("children"))
      refreshChildren();
  }


  protected List getModelChildren() {
    return ((JSFBasicModel) getModel()).getChildren();
  }
}
