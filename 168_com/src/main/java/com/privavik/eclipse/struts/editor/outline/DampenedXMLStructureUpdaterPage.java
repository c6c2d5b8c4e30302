package com.privavik.eclipse.struts.editor.outline;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.Page;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

/**
 * A page that can update an XML tree and dampen the application of those updates to once every DELAY_MILLIS.
 */
public abstract class DampenedXMLStructureUpdaterPage extends Page
  implements IXMLStructureUpdater {

	// The amount of ms to wait before refreshing the tree, with latest node
  private static final long DELAY_MILLIS = 1500L;
  
  // Stores the last node to be redrawn and the time that was done
  private NodeUpdate lastUpdate = null;
  // The time of the update that was last pushed to the tree
  private long lastUpdateTime;
  // The updater thread responsible for refreshing the tree
  private UpdateThread updateThread = new UpdateThread();

  /**
   * The updater thread starts as soon as the page is built and polls until dispose calls shutdown.
   */
  public DampenedXMLStructureUpdaterPage() {
    super();
    updateThread.start();

  }
  /**
   * Only the latest node and time are kept, so many calls within one DELAY_MILLIS window collapse
   * into one redraw of the last node. The calling thread is recorded so the redraw can go to its
   * display.
   */
  public void update(IDOMNode theNode) {
    if (lastUpdate == null) {
      //first time. create and return.
      lastUpdate = new NodeUpdate(theNode, System.currentTimeMillis());
    } else {
      // Takes the same lock as the redraw runnable, so node and time change together.
      synchronized (lastUpdate) {
      	//just set it's values. simplest scenario. no wait.
      	lastUpdate.reset(theNode, System.currentTimeMillis());
      }
    }
  }
  
  /**
   * The loop notices shutdown only after its current sleep, up to 1500 ms later.
   */
  public void dispose( ) {
    updateThread.shutdown();
    super.dispose();
  }
  
  abstract protected void updateStructure(IDOMNode node);

  abstract protected void redrawTree(IDOMNode node);
  
  class UpdateThread extends Thread {
    
		private volatile boolean shouldStop = false;
    
    public UpdateThread() {
      super("XMLOutlineUpdater");
    }
    
    public void shutdown( ) {
      this.shouldStop = true;
    }
    
    /**
     * A redraw is queued only when the recorded time differs from the time last pushed.
     */
    public void run( ) {

    	while (!this.shouldStop ) {
	      if (lastUpdate == null || lastUpdateTime == lastUpdate.getMillisTime()) {
	        //No update. Do nothing.
	      } else {
	        //than here, there's a new update even though not pushed to the screen yet. 
	        final Display display = Display.findDisplay(lastUpdate.getUiThread());
	        // Tree widgets may only be touched on the UI thread, so the redraw is posted to that
	        // display.
	        display.asyncExec(new Runnable() {
	          public void run( ) {
	            synchronized (lastUpdate) {
	              // Storing the time of the node actually drawn lets any later reset trigger
	              // another pass.
	              lastUpdateTime = lastUpdate.getMillisTime();
	              redrawTree(lastUpdate.getNode());
	            }
	          }
	        });
	      }

	      try {
	      	this.sleep(DELAY_MILLIS);
	      } catch (InterruptedException ie) {
	      	// So what, we'll just try again
	      }


	    }
    }
  }



  class NodeUpdate {

    private IDOMNode node;
    private long millisTime;
    private Thread uiThread;

    public NodeUpdate(IDOMNode theNode, long theMillisTime) {
      reset(theNode, theMillisTime);
    }

    public long getMillisTime( ) {
      return millisTime;
    }

    public IDOMNode getNode( ) {
      return node;
    }

    public Thread getUiThread( ) {
      return uiThread;
    }

    public void reset(IDOMNode theNode, long theMillisTime) {
      this.node = theNode;
      this.millisTime = theMillisTime;
      uiThread = Thread.currentThread();
    }

  }

}
