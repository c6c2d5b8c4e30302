package com.privavik.eclipse.struts2.model.parts;

import com.privavik.eclipse.struts2.model.figures.Struts2NodeFigure;

import org.eclipse.draw2d.IFigure;

/** The edit part of an included configuration file. */
public class Struts2IncludeEditPart extends Struts2NodeEditPart {

  @Override
  protected IFigure createFigure() {
    return new Struts2NodeFigure();
  }
}
