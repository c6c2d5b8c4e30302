package com.privavik.eclipse.struts2.model.figures;

/** The box of a result, drawn inside its action's box; its edge leads to the page or action it goes to. */
public class Struts2ResultFigure extends Struts2NodeFigure {
}
