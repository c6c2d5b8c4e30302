package com.privavik.eclipse.struts2.model.parts;

/** The edit part of the edge from a result to the page it leads to. */
public class Struts2WebResourceEdgeEditPart extends Struts2ConnectionEditPart {
}
