package com.privavik.eclipse.struts2.model.parts;

import com.privavik.eclipse.struts2.model.figures.Struts2ActionFigure;

import org.eclipse.draw2d.IFigure;

/** The edit part of an action: its results are drawn inside it. */
public class Struts2ActionEditPart extends Struts2NodeEditPart {

  @Override
  protected IFigure createFigure() {
    return new Struts2ActionFigure();
  }
}
