package com.privavik.eclipse.browser;

import com.privavik.eclipse.core.util.Util;

import org.eclipse.atf.mozilla.ide.core.MozillaHelper;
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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Viewer showing an SWT browser with an address bar.
 */
public class HTMLViewer extends Viewer {
	/**
	 * createControl fills browser and addressCombo. If the Browser constructor throws,
	 * addressCombo exists but browser stays null.
	 */
	private Browser browser;
	private boolean browserLoaded;
	private Combo addressCombo;
	private Control control;
	private String home;
	
	// number of addresses to remember
	private static final int MAX_ADDRESSES = 10;

	/**
	 * Creates a new <code>HTMLViewer</code>.
	 * @param parent Composite
	 */
	public HTMLViewer(Composite parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Creates a new <code>HTMLViewer</code>.
	 * @param parent Composite
	 * @param style int
	 */
	public HTMLViewer(Composite parent, int style) {
		// Without an explicit home, the localized support address is loaded.
		this(parent, style, Messages.HTMLViewer_URL_support_home);
	}
	
	/**
	 * Create a new HTMLViewer.
	 * @param parent Composite
	 * @param style int
	 * @param home String
	 */
	public HTMLViewer(Composite parent, int style, final String home) {
		// An SWTError while building the browser is caught and only recorded in browserLoaded.
		// Callers must check isBrowserLoaded before using the browser.
		try {
			createControl(parent, style);
			browser.addLocationListener(new LocationListener() {
				public void changed(LocationEvent event) {
					handleLocationChanged(event.location);
				}
				public void changing(LocationEvent event) {
					// A subclass returning true from handleLocationChanging cancels the
					// navigation.
					event.doit = !handleLocationChanging(event.location);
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
			// A null or blank home loads nothing. Otherwise loading waits until the current UI
			// event has finished.
			if (home != null && home.trim().length() > 0) {
				final Display display = getControl().getDisplay();
				display.asyncExec(new Runnable() {
					public void run() {
						setInput(home);
					}
				});
			}
			setBrowserLoaded(true);
		}catch(SWTError e) {
			setBrowserLoaded(false);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.Viewer#getControl()
	 */
	public Control getControl() {
		return control;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.Viewer#getInput()
	 */
	public Object getInput() {
		// Returns the URL passed to the last setInput that was accepted.
		return home;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.Viewer#getSelection()
	 */
	public ISelection getSelection() {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.Viewer#refresh()
	 */
	public void refresh() {
		browser.refresh();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.Viewer#setInput(Object)
	 */
	public void setInput(Object input) {
		// Non-string, null or blank input is ignored and nothing changes. After loading, home
		// holds the requested URL, and inputChanged gets the raw input and the previous home.
		String oldInput = home;
		if (!(input instanceof String))
			return;
		String url = (String)input;
		if (url == null || url.trim().length() == 0)
			return;
		
		browser.setUrl(url);
		home = url;
		storeAddress(home);
		inputChanged(input, oldInput);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.Viewer#setSelection(ISelection, boolean)
	 */
	public void setSelection(ISelection selection, boolean reveal) {
	}
	
	protected void handleLocationChanged(String location) {
	}
	
	protected boolean handleLocationChanging(String location) {
		return false;
	}
	
	protected void handleDownloadProgress(int current, int total) {
	}
	
	protected void handleDownloadComplete() {
	}
	
	protected void handleStatusTextChanged(String text) {
	}
	
	/**
	 * Back one page.
	 * @return <code>true</code> if the operation was successful
	 */
	public boolean back() {
		return browser.back();
	}
	
	/**
	 * Forward one page.
	 * @return <code>true</code> if the operation was successful
	 */
	public boolean forward() {
		return browser.forward();
	}
	
	/**
	 * Set page to home page.
	 * @return <code>true</code> if the operation was successful
	 */
	public boolean home() {
		// Returns false until a setInput has set home.
		if (home != null)
			return browser.setUrl(home);
		return false;
	}
	
	public void stop() {
		browser.stop();
	}

	/**
	 * @return Returns the browser.
	 */
	public Browser getBrowser() {
		return browser;
	}
	
	/**
	 * @return Returns the address combo.
	 */
	public Combo getAddressCombo() {
		return addressCombo;
	}

	/**
	 * Builds a top row of label, address combo and Go toolbar, with the browser filling the rest.
	 * The outer margins are zero. control is assigned before the browser is created, so getControl
	 * works even if that creation throws.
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
	    addressCombo = new Combo (navContainer, SWT.DROP_DOWN | SWT.BORDER);
	    addressCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    navContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				    
	    ToolBar toolbar = new ToolBar(navContainer, SWT.FLAT|SWT.HORIZONTAL);
		ToolBarManager tbm = new ToolBarManager(toolbar);
		tbm.add(new GoAction(this));
		tbm.update(true);
		
		// On Linux, register a contributed XULRunner before creating the browser
		if (Util.isLinuxPlatform()) {
			MozillaHelper.definedContributedXulRunner();
		}
		
		// The browser display area
		browser = new Browser(container, SWT.NONE);
		browser.setLayoutData(new GridData(GridData.FILL_BOTH));
	    
	    addressCombo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Picking a list entry navigates to it. Pressing Enter navigates to the typed
				// text, and blank text is dropped by setInput.
				String text = addressCombo.getItem(addressCombo.getSelectionIndex());
				if (text.length() > 0)
					setInput(text);
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				setInput(addressCombo.getText());
			}
	    });
	    
	    
		browser.addLocationListener(new LocationListener() {
			public void changed(LocationEvent event) {
				// Keeps the address bar in step with every navigation, including link clicks. The
				// text is only rewritten when it differs.
				if (addressCombo.getText() == null || !addressCombo.getText().equals(event.location))
					addressCombo.setText(event.location);
			}
			public void changing(LocationEvent event) {
			}
		});
	}
	
	/**
	 * Most-recent-first history. A repeated URL moves to index 0 instead of being duplicated. With
	 * 10 entries, a new URL goes to index 0 and the 11th item is removed, so MAX_ADDRESSES always
	 * holds.
	 */
	private void storeAddress(String url) {
		String[] items = addressCombo.getItems();
		int loc = -1;
		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			if (url.equals(item)) {
				loc = i;
				break;
			}
		}
		if (loc != -1)
			addressCombo.remove(loc);
		addressCombo.add(url, 0);
		
		if (addressCombo.getItemCount() > MAX_ADDRESSES)
			addressCombo.remove(addressCombo.getItemCount() - 1);
		
		// Relayout so the combo resizes to its new contents.
		addressCombo.getParent().layout(true);	
	}

	/**
	 * @return the browserLoaded
	 */
	public boolean isBrowserLoaded() {
		return browserLoaded;
	}

	/**
	 * @param browserLoaded the browserLoaded to set
	 */
	protected void setBrowserLoaded(boolean browserLoaded) {
		this.browserLoaded = browserLoaded;
	}

}
