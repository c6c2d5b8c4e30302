/*
 * Declares the quick-open bus contract: publishing items, show options or change events through
 * the emmit overloads, dropping subscriptions, and holding the latest entries. Because it extends
 * IQuickOpenFilterDelegate, a bus can be handed out wherever a filter delegate is expected.
 */
package com.privavik.eclipse.code.core.quickopen.internal;

import com.privavik.eclipse.code.core.engine.api.IQuickOpenEventSubscription;
import com.privavik.eclipse.code.core.engine.api.IQuickOpenFilterDelegate;
import com.privavik.eclipse.code.core.engine.model.IQuickOpenChangeEvent;
import com.privavik.eclipse.code.core.engine.model.QuickOpenResult;
import com.privavik.eclipse.code.core.engine.model.QuickShowOptions;

public interface IQuickOpenFilterEventBus extends IQuickOpenFilterDelegate {

  public void emmit(String codeEditorUri, String placeholder, QuickOpenResult[] items);

  public void emmit(QuickShowOptions options, QuickOpenResult[] items);

  public void emmit(IQuickOpenChangeEvent event);

  public <T> void unsubscribe(IQuickOpenEventSubscription<T> subscription);
  
  /**
   * This pairs with getLatestQuickOpenEntries below, so callers can read back the last entries
   * stored without waiting for a new emit.
   */
  public void setLatestQuickOpenEntries(QuickOpenResult[] items);

  public QuickOpenResult[] getLatestQuickOpenEntries();

}
