package com.privavik.eclipse.browser;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

/**
 * <p>A HTMLViewer is a wrapper around the org.eclipse.swt.browser.Browser
 * class to provide viewer functionality.</p>
 */
public class HTMLViewer extends Viewer {

  /**
   * Viewer whose input is a URL string; the browser, address combo and Go button live in one
   * container returned by getControl().
   */
  private Browser browser;
  private boolean browserLoaded;
  private Combo addressCombo;

  private Control control;
  private String home;
  
  private static final int MAX_ADDRESSES = 10;

  /**
   * <p>Create an HTMLViewer on a new Browser instance.</p>
   * 
   * @param parent the containing composite
   */
  public HTMLViewer(Composite parent) {
    this(parent, SWT.NONE);
  }

  /**
   * <p>Create an HTMLViewer on a new Browser instance.</p>
   * 
   * @param parent the containing composite
   * @param style the style for the composite that contains the
   * address bar and the Browser
   */
  public HTMLViewer(Composite parent, int style) {
    this(parent, style, null);
  }

    /**
     * <p>Create an HTMLViewer on a new Browser instance.</p>
     * 
     * @param parent the containing composite
     * @param style the style for the composite that contains the
     * address bar and the Browser
     * @param home the address to load initially
     */
  public HTMLViewer(Composite parent, int style, String home) {
    // If SWT cannot create the Browser, the SWTError is caught and browserLoaded stays false;
    // callers must check isBrowserLoaded() before using the browser.
    try {
      createControl(parent, style);

      // register for Browser events
      browser.addLocationListener(new LocationListener() {
        public void changed(LocationEvent event) {
          handleLocationChanged(event.location);
        }
        public void changing(LocationEvent event) {
          // A subclass returning true from handleLocationChanging cancels the navigation; the
          // default false lets it proceed.
          event.doit = !(handleLocationChanging(event.location));
        }
      });
      browser.addProgressListener(new ProgressListener() {
        public void changed(ProgressEvent event) {
          handleDownloadProgress(event.current, event.total);
        }
        public void completed(ProgressEvent event) {
          handleDownloadComplete();
        }   
      });
      browser.addStatusTextListener(new StatusTextListener() {
        public void changed(StatusTextEvent event) {
          handleStatusTextChanged(event.text);
        }
      });

      // A null, empty or whitespace-only home loads nothing and leaves getInput() null.
      if(home != null && home.trim().length() > 0)
        setInput(home);
      
      // Reached only if the control and all listeners were created without an SWTError.
      setBrowserLoaded(true);
    } catch (SWTError e) {
       setBrowserLoaded(false);
    }
  }

  /**
   * Returns the control associated to this viewer.
   */
  public Control getControl() {
    return control;
  }

  /**
   * Gets the home for this viewer here used to represent the
   * input object.
   */
  public Object getInput() {
    return home;
  }
  /**
   * This viewer does not support selection. Returns null.
   */
  public ISelection getSelection() {
    return null;
  }
  /**
   * Refreshes the viewer from the input.
   */
  public void refresh() {
    browser.refresh();
  }
  /**
   * Sets the home for the viewer and loads the page at its location.
   */
  public void setInput(Object input) {
	// Previous input is kept so inputChanged can report it as the old value.
	String oldInput = home;
    // Non-String input, including null, is ignored with no change.
    if(!(input instanceof String))
      return;
  
  	String url = (String) input;
	if (url != null && url.trim().length() > 0) {
		browser.setUrl(url);
		// home takes the requested address, and that value is what the address
		// history stores and home() reloads.
		home = url;
		storeAddress(home);
		inputChanged(input, oldInput);
	}
  }
  /**
   * This viewer does not support selection. Implementation does
   * nothing.
   */
  public void setSelection(ISelection selection, boolean reveal) {
  }

  /**
   * <p>Method that allows derived classes to handle location change events.  The
   * implementation provided by HTMLViewer does nothing.</p>
   * 
   * @param location
   */
  protected void handleLocationChanged(String location) {
  }

  /**
   * <p>Method that allows derived classes to handle location changing events.  The
   * implementation provided by HTMLViewer does nothing.</p>
   * 
   * @param location
   */
  protected boolean handleLocationChanging(String location) {
    // False means "do not cancel"; the constructor negates this into event.doit.
    return false;
  }

  /**
   * <p>Method that allows derived classes to handle download progress events.  The
   * implementation provided by HTMLViewer does nothing.</p>
   * 
   * @param current
   * @param total
   */
  protected void handleDownloadProgress(int current, int total) {
  }

  /**
   * <p>Method that allows derived classes to handle complete download events.  The
   * implementation provided by HTMLViewer does nothing.</p>
   */
  protected void handleDownloadComplete() {
  }

  /**
   * <p>Method that allows derived classes to handle status text changes.  The
   * implementation provided by HTMLViewer does nothing.</p>
   * 
   * @param text
   */
  protected void handleStatusTextChanged(String text) {
  }

  /**
   * @see Browser#back
   */
  public boolean back() {
    return browser.back();
  }

  /**
   * @see Browser#forward
   */
  public boolean forward() {
    return browser.forward();
  }

    /**
     * <p>Go to the page last set as input.  If no input has been set then there
     * is no such page and false is returned.</p>
     */
   public boolean home() {
      // home stays null until a non-blank String has been passed to setInput.
      if(home != null) {
         return browser.setUrl(home);
      }
      return false;      
   }

   /**
    * @see Browser#stop
    */
   public void stop() {
      browser.stop();
   }
   
   public Browser getBrowser() {
      return browser;
   }
   
   public Combo getAddressCombo() {
      return addressCombo;
   }

   /**
    * The outer single-column grid, with zero margins and spacing, holds a three-column row (label,
    * address combo, Go toolbar) above the browser, which fills the remaining space.
    */
   protected void createControl(Composite parent, int style) {
   	  Composite container = new Composite(parent, style);
   	  control = container;
   	  GridLayout layout = new GridLayout();
   	  layout.marginWidth = 0;
   	  layout.marginHeight = 0;
   	  layout.verticalSpacing = 0;
   	  container.setLayout(layout);
   	  
   	  Composite navContainer = new Composite(container, SWT.NONE);
   	  layout = new GridLayout();
   	  layout.numColumns = 3;
   	  layout.marginHeight = 4;
   	  navContainer.setLayout(layout);

   	  Label addressLabel = new Label(navContainer, SWT.NONE);
   	  addressLabel.setText(Messages.HTMLViewer_label_location);
   	  
   	  //Create address Combo
      addressCombo = new Combo(navContainer, SWT.DROP_DOWN | SWT.BORDER);
      addressCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      navContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
   	  
   	  //Create a navigation Toolbar
      ToolBar toolbar = new ToolBar(navContainer, SWT.FLAT | SWT.HORIZONTAL);
      ToolBarManager tbm = new ToolBarManager(toolbar);
   	  // The Go button belongs to this viewer's own toolbar, separate from the view's toolbar
   	  // actions.
   	  tbm.add(new GoAction(this));
   	  tbm.update(true);
   	  
   	  //Create the Browser
   	  browser = new Browser(container, SWT.NONE);
   	  browser.setLayoutData(new GridData(GridData.FILL_BOTH));
   	  
   	  //Register for Combo events
   	  addressCombo.addModifyListener(new ModifyListener(){
          public void modifyText(ModifyEvent e) {
             addressCombo.getText();
          }
	   });
   	  addressCombo.addSelectionListener(new SelectionListener(){
         public void widgetSelected(SelectionEvent e) {
            // Picking a drop-down entry loads it, and empty entries are skipped; pressing Enter
            // (default selection) loads the typed text.
            String text = addressCombo.getItem(addressCombo.getSelectionIndex());
            if(text.length() > 0)
               setInput(text);
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			setInput(addressCombo.getText());
		}
	   });
      
      //Keep the address combo in sync with the browser location
      browser.addLocationListener(new LocationListener() {
         public void changed(LocationEvent event) {
            // Updates the combo text only when it differs from the new location, so it always
            // shows where the browser actually is.
            if(addressCombo.getText() == null || !addressCombo.getText().equals(event.location))
               addressCombo.setText(event.location); 
         }
         public void changing(LocationEvent event) {
         }
      });
   }
   
   /**
    * Most-recently-used list: an existing entry moves to the top, new ones go in at index 0, and
    * the list is trimmed to 10. Example: 10 entries plus a new URL makes 11, and the last (oldest)
    * is dropped.
    */
   private void storeAddress(String url) {
      // store the links in the combo box
      String[] items = addressCombo.getItems();
      int loc = -1;
      for(int i=0;i<items.length;i++) {
         String item = items[i];
         if(url.equals(item)) {
            loc = i;
            break;
         }
      }
      if(loc != -1) 
         addressCombo.remove(loc);
      
      addressCombo.add(url,0);
      if(addressCombo.getItemCount()>10) 
         addressCombo.remove(addressCombo.getItemCount()-1); // remove last
      
      // Re-lays out the nav row so the combo's size follows its changed items.
      addressCombo.getParent().layout(true);
   }

  public boolean isBrowserLoaded() {
    return browserLoaded;
  }

  protected void setBrowserLoaded(boolean browserLoaded) {
    this.browserLoaded = browserLoaded;
  }

}
