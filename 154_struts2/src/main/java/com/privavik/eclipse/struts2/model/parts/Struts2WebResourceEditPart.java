package com.privavik.eclipse.struts2.model.parts;

import com.privavik.eclipse.struts2.model.figures.Struts2NodeFigure;

import org.eclipse.draw2d.IFigure;

/** The edit part of a page that results lead to. */
public class Struts2WebResourceEditPart extends Struts2NodeEditPart {

  @Override
  protected IFigure createFigure() {
    return new Struts2NodeFigure();
  }
}
