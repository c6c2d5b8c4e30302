/*
 * Holds Runnables in a shared queue and, on one background thread, forwards them to the standard
 * Display's asyncExec once the install check is marked complete. processAndDisplay may be called
 * at any time; items queued earlier wait until the check completes and a display exists.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.util.LinkedList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;

public class MyEclipse {
  private static final int POLL_DELAY_MS = 500;
  private static boolean installCheckCompleted;
  private static LinkedList<Runnable> eventQueue = new LinkedList<Runnable>();
  private static Thread dispatchThread;

  static {
    // Without this bundle there is no install check to wait for, so the check counts as done at
    // class load and the dispatch thread starts at once.
    if (Platform.getBundle("com.privavik.myeclipse.perspective") == null)
      setInstallCheckCompleted();
  }

  public static boolean isInstallCheckCompleted() {
    return installCheckCompleted;
  }

  public static void setInstallCheckCompleted() {
    installCheckCompleted = true;
    startDispatchThread();
  }

  public static void processAndDisplay(Runnable runnable) {
    synchronized (eventQueue) {
      eventQueue.add(runnable);
      eventQueue.notifyAll();
    }
  }

  static void startDispatchThread() {
    if (dispatchThread != null)
      return;

    Runnable dispatchRunnable = new Runnable() {
      public void run() {
        runDispatchLoop();
      }
    };
    dispatchThread = new Thread(dispatchRunnable, "MyEclipse Thread");
    dispatchThread.start();
  }

  static void runDispatchLoop() {
    while (!isInstallCheckCompleted())
      PlatformUtil.sleep(POLL_DELAY_MS);

    while (true) {
      synchronized (eventQueue) {
        try {
          // Blocks until processAndDisplay adds an item and notifies; while no display exists it
          // rechecks every 500 ms and leaves the item queued.
          if (eventQueue.isEmpty())
            eventQueue.wait();

          Display standardDisplay = PlatformSWTUtil.getStandardDisplay();
          if (standardDisplay == null) {
            eventQueue.wait(POLL_DELAY_MS);
            continue;
          }

          Runnable runnable = eventQueue.poll();
          if (runnable == null)
            PlatformUtil.sleep(POLL_DELAY_MS);
          else
            standardDisplay.asyncExec(runnable);
        } catch (Exception e) {
        }
      }
    }
  }
}
