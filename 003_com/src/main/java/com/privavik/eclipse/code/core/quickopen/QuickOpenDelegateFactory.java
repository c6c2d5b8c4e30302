/*
 * Holds one factory, created eagerly when the class loads, which owns a single QuickOpenEventBus.
 * Every call to getFilterDelegate returns that same bus, so all callers share its subscribers and
 * state.
 */
package com.privavik.eclipse.code.core.quickopen;

import com.privavik.eclipse.code.core.engine.api.IQuickOpenFilterDelegate;
import com.privavik.eclipse.code.core.quickopen.internal.QuickOpenEventBus;

public class QuickOpenDelegateFactory {

  private static QuickOpenDelegateFactory instance = new QuickOpenDelegateFactory();

  private final QuickOpenEventBus eventBus;

  private QuickOpenDelegateFactory() {
    this.eventBus = new QuickOpenEventBus();
  }

  public static QuickOpenDelegateFactory getInstance() {
    return instance;
  }

  // The single event bus serves every requested delegate type.
  public <T extends IQuickOpenFilterDelegate> T getFilterDelegate(Class<T> clazz) {
    // clazz only fixes the compile-time return type and is never consulted at runtime.
    return (T) this.eventBus;
  }

}
