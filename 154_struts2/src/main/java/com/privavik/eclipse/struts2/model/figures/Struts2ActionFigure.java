package com.privavik.eclipse.struts2.model.figures;

/** The box of an action, drawn inside its package's box. */
public class Struts2ActionFigure extends Struts2NodeFigure {
}
