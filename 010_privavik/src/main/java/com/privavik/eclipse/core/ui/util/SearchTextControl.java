/*
 * A composite that joins a single-line text field with optional clear and search buttons, and
 * reports searches through an ISearchRunnable. Construction first checks whether the platform
 * supports native search icons. It asks for them only when the caller passed SWT.SEARCH, and adds
 * a Label that imitates each native icon it did not get. Pressing Enter, clicking the native
 * search icon or clicking the search label all end in fireSearch, which hands the current text to
 * the runner set with setSearchRunnable; with no runner, nothing happens. Colors and the enabled
 * state are pushed down to every child.
 */
package com.privavik.eclipse.core.ui.util;

import com.privavik.eclipse.core.PlatformCommonUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.WorkbenchMessages;

/**
* A control that shows a search text entry field with clear and search buttons.
* 
*/
public class SearchTextControl extends Composite {
	
	/**
	 * Callback that receives the text field's contents each time a search is fired.
	 */
	public interface ISearchRunnable {
		void performSearch(String text);
	}
    
    /**
     * Flag that indicates whether the platform supports system icons.
     */
    private static Boolean supports_icons = null;
    
    /**
     * Whether or not native text entry fields support system search icons. 
     */
    public static boolean supportsSystemIcons(final Composite parent) {
        // The check runs only while the cached value is null. A throwaway Text asks for the cancel
        // icon, and if the style it reports back still holds ICON_CANCEL, the platform supports
        // native icons; the answer is shared by all instances.
        if (supports_icons == null) {
            // do the check
            final Text text = new Text(parent, SWT.SEARCH|SWT.ICON_SEARCH|SWT.ICON_CANCEL);
            supports_icons = (text.getStyle() & SWT.ICON_CANCEL) != 0;
            text.dispose();
        }
        return supports_icons;
    }
    
    // Adjusts the composite style depending on whether or not system search icons are supported. 
    private static int checkStyle(int style, final Composite parent) {
        // with system icons the composite gets no border
        if (supportsSystemIcons(parent))
            style &= ~SWT.BORDER;
        // mask to the supported style bits
        return style & 0x20000800;
    }

    /**
     * The search text widget. 
     */
    Text searchTextControl;
    
    /**
     * The text for the filter entry before any text has been entered.
     */
    private String initialText = "";
    
    /**
     * Receives the text on fireSearch; it stays null until setSearchRunnable is called, and
     * searches are ignored until then.
     */
    private ISearchRunnable runner;

    /**
	 * Create a new instance of the receiver and create it's contents.
	 * @param parent
	 * @param treeStyle
	 */
	public SearchTextControl(Composite parent, int treeStyle) {
		super(parent, checkStyle(treeStyle, parent));
		// Three columns hold the text and up to two buttons in a single row.
		GridLayout layout = new GridLayout(3, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);

        // Native icons are requested only when the platform supports them and the caller's style
        // includes SWT.SEARCH; of the caller's other bits, only FLAT is carried over.
        if (!supports_icons || (treeStyle&SWT.SEARCH)==0)
        	searchTextControl = new Text(this, (treeStyle & SWT.FLAT) | SWT.SINGLE);
        else
        	searchTextControl = new Text(this, (treeStyle & SWT.FLAT) | SWT.SINGLE | SWT.SEARCH|SWT.ICON_SEARCH|SWT.ICON_CANCEL);
        GridData gridData = new GridData(SWT.FILL, SWT.END, true, false);
        gridData.horizontalSpan = 1;
        // Each native icon takes the place of a label button, so the text widens by one column per
        // icon. With both icons the span is 3 and no labels are made; with neither it stays 1,
        // beside two labels.
        if ((searchTextControl.getStyle() & SWT.ICON_CANCEL)!=0)
        	gridData.horizontalSpan++;
        if ((searchTextControl.getStyle() & SWT.ICON_SEARCH)!=0)
        	gridData.horizontalSpan++;
        searchTextControl.setLayoutData(gridData);

        // initialize text
        setInitialText(WorkbenchMessages.FilteredTree_FilterMessage);
        
        // Each of these makes its label only when the matching native icon is absent, so the row
        // always fills three columns.
        createClearTextNew();
        createSearchTextNew();
        
        searchTextControl.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Enter reports detail NONE and the native search icon reports ICON_SEARCH; a
				// click on the native cancel icon reports ICON_CANCEL and starts no search.
				if (e.detail == SWT.NONE || e.detail == SWT.ICON_SEARCH) {
					fireSearch();
				}
			}
		});
        
        // Copies the text's background onto the composite and, through the override below, onto
        // the button labels.
        setBackground(searchTextControl.getBackground());
	}
	
	/**
     * Set the background for the widget and its controls.
     * 
     * @param background
     *            the background color to set
     */
    public void setBackground(Color background) {
        super.setBackground(background);
        // The children are the text and any button labels, so they all match the composite.
        Control[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            Control child = children[i];
            child.setBackground(background);
        }
    }

    /**
     * Set the foreground for the widget and its controls.
     * 
     * @param foreground the foreground color to set
     */
    public void setForeground(Color foreground) {
        super.setForeground(foreground);
        Control[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            Control child = children[i];
            child.setForeground(foreground);
        }
    }
    
    /**
     * Set the enabled state of the controls in the widget.
     * 
     * @param enabled the enabled state to set
     * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling the labels as well stops their mouse listeners from clearing or searching.
        Control[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            Control child = children[i];
            child.setEnabled(enabled);
        }
    }
    
    public void setSearchRunnable(ISearchRunnable search) {
    	runner=search;
    }
    
    final void fireSearch() {
    	// The runner gets the raw text, which may be empty.
    	if (searchTextControl!=null && runner!=null)
    		runner.performSearch(searchTextControl.getText());
    }
	
	public Text getSearchTextControl() {
		return searchTextControl;
	}

    public String getText() {
        // checkWidget throws when called off the display thread or after disposal.
        checkWidget();
        return searchTextControl.getText();
    }

	/**
     * Set the message shown in the filter control before any text is entered.
     * 
     * @param string
     *            the initial text for the search string
     */
    public void setInitialText(String string) {
    	initialText= string;
    	// The string becomes the native prompt message; only when the field has focus is it also
    	// written in as real text.
    	searchTextControl.setMessage(string);
        if (searchTextControl.isFocusControl()) {
	        setFilterText(initialText);
        }
        else {
	        // Without focus now, focus is checked again once pending events have run, for example
	        // after the constructor returns, and the text is filled in only if focus has arrived
	        // and the widget still exists.
	        Display.getDefault().asyncExec(new Runnable() {
	            public void run() {
	                if (!searchTextControl.isDisposed() && searchTextControl.isFocusControl()) {
	                	setFilterText(initialText);
	                }
	            }
	        });
        }
    }
    /**
     * Sets the text in the filter control, keeping the current selection.
     * @param string the new filter string
     */
    public void setFilterText(String string) {
		if (searchTextControl != null) {
			// The saved range is restored after selectAll, so when it is non-null it wins over
			// select-all.
			Point selection= searchTextControl.getSelection();
		    searchTextControl.setText(string);
		    selectAll();
		    if (selection!=null)
		    	searchTextControl.setSelection(selection);
		}
	}
	
    /**
	 * Select all text in the filter text field.
	 */
	protected void selectAll() {
		if (searchTextControl != null) {
			searchTextControl.selectAll();
		}
	}

	private void createClearTextNew() {
		// The parent is this composite, so the label joins the same grid row.
		Composite comp = searchTextControl.getParent();
		if ((searchTextControl.getStyle() & SWT.ICON_CANCEL)==0) {
			// Both states use the same image; only the gray pressed copy is made here, which is
			// why the dispose listener frees only that one.
			final Image inactive = PlatformCommonUI.getDefault().getImage("resources/clear.gif");
			final Image active = PlatformCommonUI.getDefault().getImage("resources/clear.gif");
			final Image pressed = new Image(Display.getDefault(), active, SWT.IMAGE_GRAY);

			final Label clearButton = new Label(comp, SWT.NONE);
			clearButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			clearButton.setImage(inactive);
			clearButton.setToolTipText(WorkbenchMessages.FilteredTree_ClearToolTip);
			
	
	
			clearButton.addMouseListener(new MouseAdapter() {
				// Set between mouseDown and mouseUp; a mouseUp with no earlier mouseDown on this
				// label is ignored.
				private MouseMoveListener fMoveListener;
	
				public void mouseDown(MouseEvent e) {
					clearButton.setImage(pressed);
					fMoveListener = new MouseMoveListener() {
						private boolean fMouseInButton = true;
	
						public void mouseMove(MouseEvent e) {
							boolean mouseInButton = isMouseInButton(e);
							// The image is swapped only when the pointer crosses the edge, so
							// dragging out shows the normal image and dragging back in shows the
							// pressed one.
							if (mouseInButton != fMouseInButton) {
								fMouseInButton = mouseInButton;
								clearButton.setImage(mouseInButton ? pressed : inactive);
							}
						}
					};
					clearButton.addMouseMoveListener(fMoveListener);
				}
	
				public void mouseUp(MouseEvent e) {
					if (fMoveListener != null) {
						clearButton.removeMouseMoveListener(fMoveListener);
						fMoveListener = null;
						boolean mouseInButton = isMouseInButton(e);
						clearButton.setImage(mouseInButton ? active : inactive);
						// Clearing happens only when the button is released over the label;
						// releasing elsewhere cancels the press.
						if (mouseInButton) {
							clearText();
							// Focus goes back to the field so typing can resume at once.
							searchTextControl.setFocus();
						}
					}
				}
	
				final boolean isMouseInButton(MouseEvent e) {
					Point buttonSize = clearButton.getSize();
					// Coordinates are relative to the label: for a 16x16 label, x from 0 to 15 is
					// inside and x = 16 is outside.
					if (0 <= e.x && e.x < buttonSize.x && 0 <= e.y && e.y < buttonSize.y) {
						return true;
					}
					return false;
				}
			});
	
			clearButton.addMouseTrackListener(new MouseTrackListener() {
	
				public void mouseEnter(MouseEvent e) {
					clearButton.setImage(active);
				}
	
				public void mouseExit(MouseEvent e) {
					clearButton.setImage(inactive);
				}
	
				public void mouseHover(MouseEvent e) {
				}
	
			});
	
			clearButton.addDisposeListener(new DisposeListener() {
	
				public void widgetDisposed(DisposeEvent e) {
					pressed.dispose();
				}
	
			});
			
			clearButton.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					e.result = "Clear filter field";
				}
			});
			
			clearButton.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter(){
				public void getRole(AccessibleControlEvent e) {
					e.detail = ACC.ROLE_PUSHBUTTON;
				}
			});
			
			// Hidden until there is text to clear; the modify listener below keeps it in step with
			// the field's contents.
			clearButton.setVisible(false);
			
			searchTextControl.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					String text = searchTextControl.getText();
					// An empty field hides the button and any other text shows it, so clearing the
					// text hides it again.
					if (text.equals("")) {
						clearButton.setVisible(false);
					} else {
						if (!clearButton.getVisible()) {
							clearButton.setVisible(true);
						}
					}
				}
			});
			
		}
	}

	protected void clearText() {
		if (searchTextControl != null) {
			// Setting empty text fires the modify listener, which hides the clear label when one
			// exists.
			searchTextControl.setText("");
		}
	}

	private void createSearchTextNew() {
		Composite comp = searchTextControl.getParent();
		if ((searchTextControl.getStyle() & SWT.ICON_SEARCH)==0) {
			final Image active = PlatformCommonUI.getDefault().getImage("resources/search.png");
			// The same image serves for both the normal and the hover state.
			final Image inactive = active;
			final Image pressed = new Image(Display.getDefault(), active, SWT.IMAGE_GRAY);
	
			final Label searchButton = new Label(comp, SWT.NONE);
			// Moving above null puts the label first in the child order that GridLayout follows,
			// so it sits before the text field.
			searchButton.moveAbove(null);
			searchButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
			searchButton.setImage(inactive);
			searchButton.setToolTipText("Search");
	
	
			searchButton.addMouseListener(new MouseAdapter() {
				private MouseMoveListener fMoveListener;
	
				public void mouseDown(MouseEvent e) {
					searchButton.setImage(pressed);
					fMoveListener = new MouseMoveListener() {
						private boolean fMouseInButton = true;
	
						public void mouseMove(MouseEvent e) {
							boolean mouseInButton = isMouseInButton(e);
							if (mouseInButton != fMouseInButton) {
								fMouseInButton = mouseInButton;
								searchButton.setImage(mouseInButton ? pressed : inactive);
							}
						}
					};
					searchButton.addMouseMoveListener(fMoveListener);
				}
	
				public void mouseUp(MouseEvent e) {
					if (fMoveListener != null) {
						searchButton.removeMouseMoveListener(fMoveListener);
						fMoveListener = null;
						boolean mouseInButton = isMouseInButton(e);
						searchButton.setImage(mouseInButton ? active : inactive);
						if (mouseInButton) {
							// Releasing over the label sends the current text to the runner, the
							// same path as pressing Enter.
							fireSearch();
						}
					}
				}
	
				final boolean isMouseInButton(MouseEvent e) {
					Point buttonSize = searchButton.getSize();
					if (0 <= e.x && e.x < buttonSize.x && 0 <= e.y && e.y < buttonSize.y) {
						return true;
					}
					return false;
				}
			});
	
			searchButton.addMouseTrackListener(new MouseTrackListener() {
	
				public void mouseEnter(MouseEvent e) {
					searchButton.setImage(active);
				}
	
				public void mouseExit(MouseEvent e) {
					searchButton.setImage(inactive);
				}
	
				public void mouseHover(MouseEvent e) {
				}
	
			});
	
			searchButton.addDisposeListener(new DisposeListener() {
	
				public void widgetDisposed(DisposeEvent e) {
					pressed.dispose();
				}
	
			});
			
			searchButton.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					e.result = "Search...";
				}
			});
			
			searchButton.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter(){
				public void getRole(AccessibleControlEvent e) {
					e.detail = ACC.ROLE_PUSHBUTTON;
				}
			});
			
		}
	}

}
