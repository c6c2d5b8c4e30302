package com.privavik.eclipse.struts2.model.parts;

/** The edit part of the edge from a package to a package it extends. */
public class Struts2ExtendsEditPart extends Struts2ConnectionEditPart {
}
