/*
 * Contract for receivers of DOM node updates that also report whether they are active.
 */
package com.privavik.eclipse.struts.editor.outline;

import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public interface IXMLStructureUpdater {
  
  public void update(IDOMNode node);
  
  public boolean isActive( );

}
