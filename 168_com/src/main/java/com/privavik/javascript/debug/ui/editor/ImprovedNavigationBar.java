package com.privavik.javascript.debug.ui.editor;

import com.privavik.javascript.debug.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.atf.mozilla.ide.ui.browser.NavigationBar;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

/**
 * <code>ImprovedNavigationBar</code> provides a greater handling of URLs in the
 * Navigation bar.
 * 
 */
public class ImprovedNavigationBar extends NavigationBar {

	/**
	 * The maximum number of URLs the history should keep around
	 */
	private static final int MAX_HISTORY = 10;
	/**
	 * The combo widget that represents the URL that we are using.
	 */
	private Combo locationCombo;

	/**
	 * The history stored across all NavigationBar instances.
	 */
	private static List history = new ArrayList(); 

	public ImprovedNavigationBar(Composite parent, int style) {
		super(parent, style);
	}

	protected void createUI() {
		// Four columns, filled in creation order: navigation toolbar, address label, location
		// combo, extensible toolbar.
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);

		navigationTBManager = new ToolBarManager(SWT.FLAT);
		navigationTBManager.add(new GroupMarker("BACK")); //$NON-NLS-1$
		navigationTBManager.add(new GroupMarker("FORWARD")); //$NON-NLS-1$
		navigationTBManager.add(new GroupMarker("REFRESH")); //$NON-NLS-1$
		navigationTBManager.add(new GroupMarker("STOP")); //$NON-NLS-1$
		navigationTBManager.createControl(this);

		Label labelAddress = new Label(this, SWT.SINGLE);
		labelAddress.setText(Messages.ImprovedNavigationBar_address_label);

		locationCombo = new Combo(this, SWT.BORDER | SWT.DROP_DOWN);
		// FILL_HORIZONTAL lets the combo take all the width the two toolbars and the label leave.
		GridData data = new GridData(GridData.FILL_HORIZONTAL);		
		locationCombo.setLayoutData(data);
		locationCombo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// The text is read before addLocationToHistory reorders the items, then written
				// back into the field before the page is opened.
				String location = locationCombo.getText();
				
				addLocationToHistory(location);
				setLocationURL(location);
				
				openURL();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				String location = locationCombo.getText();
				addLocationToHistory(location);
				setLocationURL(location);
				openURL();
			}

			/**
			 * Runs the action behind the "GOACTION" item, if there is one.
			 */
			private void openURL() {				
				// The item registered under "GOACTION" must be an ActionContributionItem; when
				// none is registered, nothing is opened.
				IContributionItem item = extensibleTBManager.find("GOACTION"); //$NON-NLS-1$
				if (item != null) {
					ActionContributionItem actionItem  = (ActionContributionItem)item;
					actionItem.getAction().run();					
				}
			}

		});

		extensibleTBManager = new ToolBarManager(SWT.FLAT) {
			// When the number of items changes, the whole bar is laid out again so the toolbar's
			// grid column can grow or shrink; otherwise the default relayout is enough.
			protected void relayout(ToolBar layoutBar, int oldCount,
					int newCount) {
				if (oldCount != newCount)
					layoutBar.getParent().layout();
				else
					super.relayout(layoutBar, oldCount, newCount);
			}
		};

		extensibleTBManager.add(new GroupMarker("GO")); //$NON-NLS-1$
		extensibleTBManager.add(new Separator("EXTENSION")); //$NON-NLS-1$
		extensibleTBManager.createControl(this);

		// The combo must exist first. Because history is static, a new bar starts with the
		// locations entered in any earlier bar.
		populateHistory();
	}

	/**
	 * This method is responsible for when this class is created getting the
	 * combo box populated with the history items.
	 */
	private void populateHistory() {
		for (Iterator i = history.iterator(); i.hasNext();) {
			String location = (String) i.next();
			this.locationCombo.add(location);
		}
	}
	
	/**
	 * This method is responsible for adding the passed location to the history
	 * that we keep as a static variable. It also adds it to the combo boxes
	 * that exist.
	 * 
	 * @param location
	 */
	protected void addLocationToHistory(String location) {

		// put at top
		history.remove(location);
		// Remove then insert at the front, so there are no duplicates: [a, b, c] plus b gives [b,
		// a, c].
		history.add(0, location);

		// keep no more than the max allowed
		while (history.size() > MAX_HISTORY) {
			// The oldest entries sit at the end and are dropped first, so at most MAX_HISTORY (10)
			// remain.
			history.remove(history.size() - 1);
		}

		// update the combo
		if (this.locationCombo.indexOf(location) > -1) {
			// Only this bar's combo is updated; other open bars see the shared list only through
			// populateHistory when they are created.
			this.locationCombo.remove(location);
		}
		this.locationCombo.add(location, 0);

		while (this.locationCombo.getItemCount() > MAX_HISTORY) {
			this.locationCombo
					.remove(this.locationCombo.getItemCount() - 1);
		}
	}

	
	/**
	 * Set the current location for this NavigationBar instance. This can be set
	 * by using the setURL in the Editor or by the user.
	 */
	public void setLocationURL(String url) {
		locationCombo.setText(url);
	}

	
	/**
	 * This gets the URL that is currently in the combo box that is shared
	 * for the browser to display.
	 */
	public String getLocationURL() {
		return locationCombo.getText();
	}

}
