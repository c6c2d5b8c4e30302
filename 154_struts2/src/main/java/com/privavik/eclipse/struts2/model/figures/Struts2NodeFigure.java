package com.privavik.eclipse.struts2.model.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.ToolbarLayout;

/** The box of a node of the flow diagram: a border with the node's name on top. */
public class Struts2NodeFigure extends RectangleFigure {

  private final Label label = new Label();

  public Struts2NodeFigure() {
    setLayoutManager(new ToolbarLayout());
    setBorder(new LineBorder(ColorConstants.black, 1));
    setOpaque(true);
    add(label);
  }

  public Label getLabel() {
    return label;
  }

  public void setText(String text) {
    label.setText(text == null ? "" : text);
  }
}
