/*
 * Wraps a JFace ProgressMonitorDialog so any thread can open, update and close it, sending UI work
 * through the display queue unless the calling thread is named "main". open sets openRequested
 * under the instance lock, so only the first call of a cycle builds the opening runnable. Closing
 * an open dialog clears both flags, so a later open shows it again. setStatusMessage always stores
 * the latest message, and the opening runnable replays it as the first subtask, so a message set
 * before the dialog appears still shows.
 */
package com.privavik.eclipse.core.ui.util;

import com.privavik.eclipse.core.util.Util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;

/**
 * A progress monitor which asynchronously creates a progress dialog
 * 
 */
public class AsyncProgressMonitorDialog {

  /**
   * One dialog, parented to the shell Util.getActiveShell returns at construction, is reused
   * across every open and close cycle.
   */
  private ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Util.getActiveShell());
  private IProgressMonitor progressMonitor;
  /**
   * Volatile because these flags are written on the display thread and read from worker threads.
   */
  private volatile boolean open;
  private volatile boolean openRequested;
  private String currentMessage; // hold current status message

  public AsyncProgressMonitorDialog() {    
  }

  public void open(String theMainTaskName) {
    open(theMainTaskName, false);
  }
  
  public void open(final String theMainTaskName, final boolean theCanCancelFlag) {
    boolean requestNow;
    // Test and set under one lock, so two threads calling open together still schedule a single
    // opening.
    synchronized (this) {
      requestNow = !openRequested;
      openRequested = true;
    }
    if (requestNow) {
      Runnable op = new Runnable() {
        public void run() {
          progressDialog.setOpenOnRun(true);
          progressDialog.setCancelable(theCanCancelFlag);
          progressDialog.open();
          // Set only after the dialog exists, so setStatusMessage does not call subTask on a
          // dialog that is not showing yet.
          open = true;
          // A null task name skips both beginTask and the replay of the stored message.
          if (theMainTaskName != null) {
            // -1 total work unit is a hint to not show progress over time
            getProgressMonitor().beginTask(theMainTaskName, IProgressMonitor.UNKNOWN);
            if (currentMessage != null) {
              getProgressMonitor().subTask(currentMessage);              
            }
          }
        }
      };
      if ("main".equals(Thread.currentThread().getName())) {
        // current thread is the SWT main thread
        op.run();
      } else {
        SWTUtil.postOnDisplayQueue(op);      
      }
    }
  }
  
  public boolean isOpen() {
    return open;
  }
  
  public boolean isCanceled() {
    return getProgressMonitor().isCanceled();
  }
  
  public String getCurrentMessage() {
    return currentMessage;
  }

  public void close() {
    SWTUtil.postOnDisplayQueue(new Runnable() {
      public void run() {
        // Only an open dialog is finished and closed; clearing openRequested lets the next open
        // call schedule a new opening.
        if (isOpen()) {
          getProgressMonitor().done();
          progressDialog.close();
          open = false;       
          openRequested = false;
        }        
      }
    });
  }

  public void setStatusMessage(final String theMessage) {
    // keep the current message in a variable so that we can
    // retrieve it again later if needed
   currentMessage = theMessage;
    
    if (isOpen()) {
      if (!"main".equals(Thread.currentThread().getName())) {
        SWTUtil.postOnDisplayQueue(new Runnable() {
          public void run() {
            getProgressMonitor().subTask(theMessage);        
          }
        });
      } else {
        getProgressMonitor().subTask(theMessage);        
      }
    }
  }
  
  public IProgressMonitor getProgressMonitor() {
    // The monitor is fetched from the dialog on first use and cached afterwards.
    if (progressMonitor == null) {
      progressMonitor = progressDialog.getProgressMonitor();
    }
    return progressMonitor;
  }
}
