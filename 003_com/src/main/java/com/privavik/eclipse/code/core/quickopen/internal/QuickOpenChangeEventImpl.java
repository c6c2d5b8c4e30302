/*
 * Carries one quick-open change event. The constructor used decides whether it holds a placeholder
 * text or a changed value with its selection, and the other field stays null.
 */
package com.privavik.eclipse.code.core.quickopen.internal;

import com.privavik.eclipse.code.core.engine.model.IQuickOpenChangeEvent;
import com.privavik.eclipse.code.core.engine.model.QuickOpenChangeValue;

public class QuickOpenChangeEventImpl implements IQuickOpenChangeEvent {

  private String placeholder;

  private QuickOpenChangeValue value;

  public QuickOpenChangeEventImpl(String placeholder) {
    this.placeholder = placeholder;
  }

  /**
   * getPlaceholder returns null for events built by this constructor.
   */
  public QuickOpenChangeEventImpl(String value, int[] selection) {
    this.value = new QuickOpenChangeValue(value, selection);
  }

  @Override
  public String getPlaceholder() {
    return placeholder;
  }

  @Override
  public QuickOpenChangeValue getChangeValue() {
    return value;
  }

}
