package com.privavik.eclipse.code.angular.ui.wizard;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The Interface IElementDelegate provides methods for
 * configuration UI.
 */
public interface IElementDelegate {

  /**
   * Creates the advanced section content.
   *
   * @param parent the parent
   * @return the control
   */
  public Control createAdvancedSectionContent(Composite parent);


}
