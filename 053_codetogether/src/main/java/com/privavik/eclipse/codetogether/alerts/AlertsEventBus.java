/*
 * Keeps one shared instance holding a list of listeners; each call to alertsChanged calls
 * alertsChanged on every registered listener, in the order they were added, on the caller's
 * thread.
 */
package com.privavik.eclipse.codetogether.alerts;

import java.util.ArrayList;
import java.util.List;

/**
 * Component to propagate events signalled from the backend to the UI.
 */
public class AlertsEventBus {
  private static AlertsEventBus instance = new AlertsEventBus();

  public static AlertsEventBus getInstance() {
    return instance;
  }

  private List<IAlertsListener> listeners = new ArrayList<>();

  private AlertsEventBus() {

  }

  public void addListener(IAlertsListener listener) {
    listeners.add(listener);
  }

  public void removeListener(IAlertsListener listener) {
    // List.remove drops only the first equal entry, so a listener added twice still gets one call
    // per change.
    listeners.remove(listener);
  }

  public void alertsChanged() {
    listeners.stream().forEach(next -> next.alertsChanged());
  }
  
}
