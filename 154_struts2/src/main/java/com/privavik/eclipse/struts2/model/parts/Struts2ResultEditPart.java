package com.privavik.eclipse.struts2.model.parts;

import com.privavik.eclipse.struts2.model.figures.Struts2ResultFigure;

import org.eclipse.draw2d.IFigure;

/** The edit part of a result of an action. */
public class Struts2ResultEditPart extends Struts2NodeEditPart {

  @Override
  protected IFigure createFigure() {
    return new Struts2ResultFigure();
  }
}
