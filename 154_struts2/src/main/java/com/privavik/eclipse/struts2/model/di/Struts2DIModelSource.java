package com.privavik.eclipse.struts2.model.di;

import com.privavik.eclipse.struts2.editor.Struts2Editor;
import com.privavik.eclipse.struts2.editor.Struts2EditorUtils;
import com.privavik.eclipse.struts2.wizard.Struts2Action;
import com.privavik.eclipse.struts2.wizard.Struts2Package;

/** The flow diagram of the active Struts 2 configuration editor and lookups of its nodes. */
public class Struts2DIModelSource {

  /** The flow page of the active configuration editor, or null. */
  public static Struts2Editor getStruts2Editor() {
    return (Struts2Editor) Struts2EditorUtils.getActiveEditor();
  }

  /** The diagram of the active configuration editor, or null. */
  public static Struts2DiagramNode getDiagram() {
    Struts2Editor editor = getStruts2Editor();
    return editor == null ? null : editor.getDiagram();
  }

  /** The node of the package in the active diagram, or null. */
  public static Struts2PackageNode getPackageNode(Struts2Package pkg) {
    Struts2DiagramNode diagram = getDiagram();
    return diagram == null ? null : diagram.getPackageNode(pkg);
  }

  /** The node of the action of that package in the active diagram, or null. */
  public static Struts2ActionNode getActionNode(Struts2Action action, Struts2Package pkg) {
    Struts2PackageNode pkgNode = getPackageNode(pkg);
    return pkgNode == null ? null : pkgNode.getChildActionNode(action);
  }
}
