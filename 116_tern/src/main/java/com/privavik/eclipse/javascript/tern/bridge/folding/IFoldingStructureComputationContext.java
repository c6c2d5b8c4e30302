/*
 * Callback contract through which the folding computer hands each projection annotation with its
 * position to the caller and queries two folding preferences.
 */
package com.privavik.eclipse.javascript.tern.bridge.folding;

import org.eclipse.jface.text.Position;
import org.eclipse.wst.jsdt.ui.text.folding.DefaultJavaFoldingStructureProvider;

public interface IFoldingStructureComputationContext {
  
  public void addProjectionRange(DefaultJavaFoldingStructureProvider.JavaProjectionAnnotation projectionAnnotation, Position position);
  
  public boolean collapseMembers();
  
  public boolean skipFirstLine();
}
