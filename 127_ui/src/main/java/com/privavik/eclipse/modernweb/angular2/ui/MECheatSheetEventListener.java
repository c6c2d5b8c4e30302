package com.privavik.eclipse.modernweb.angular2.ui;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.cheatsheets.OpenCheatSheetAction;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.internal.cheatsheets.views.CheatSheetView;
import org.eclipse.ui.internal.cheatsheets.views.CheatSheetViewer;
import org.eclipse.ui.internal.cheatsheets.views.ViewItem;
import org.eclipse.ui.internal.cheatsheets.views.ViewUtilities;

/**
 * This class is used to control the flow of the CheatSheet by opening it and jumping to
 * specific CheatSheet items through the private fields of the CheatSheet Viewer.
 *
 */
public class MECheatSheetEventListener {
	
	// Job object to control the CheatSheet flow
	private CheatSheetFlowControlJob currentJob = null;
	
	// Instance of this object
	private static MECheatSheetEventListener instance = null;
	
	// Index of the CheatSheet item to jump to; set on UI events. The default value is 1.
	private int jumpToCheatSheetId = 1;
	
	/**
	 * Lazily created shared instance. The method is synchronized so concurrent first calls get the
	 * same object.
	 */
	public static synchronized MECheatSheetEventListener getInstance() {
		if (instance == null) {
			instance = new MECheatSheetEventListener();
		}
		return instance;
	}
	
	public void startCheatSheetFlow(final String cheatSheetId) {
		
		// Runs later on the UI thread. The job constructor reads the open view's items, so it must
		// follow action.run().
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Launch the CheatSheet
				OpenCheatSheetAction action = new OpenCheatSheetAction(cheatSheetId);
				action.run();
				
				// Launch the flow control job
				CheatSheetFlowControlJob job = new CheatSheetFlowControlJob(cheatSheetId);
				// Stored before the first run so later handleEvents calls drive this job.
				currentJob = job;
				job.run();		
			}
		});
	}
	
	public void stopCheatSheetFlow() {
		// After this, handleEvents still records the index but moves nothing.
		currentJob = null;
	}
	
	public void handleEvents(int cheatsheetItemIndex) {
		// Stored even when no job is active, so the next job run uses it.
		jumpToCheatSheetId = cheatsheetItemIndex;
		if (currentJob != null) {
			currentJob.run();			
		}
	}
	
	/**
	 * Call off the UI thread. Each jump is posted asynchronously and reads the shared index when
	 * it executes, so sleeping on the UI thread would make both jumps see the second index.
	 */
	public void handleEvents(int cheatsheetItemIndex, boolean executeNextStep) {
		// Go to the provided CheatSheet Item Index
		handleEvents(cheatsheetItemIndex);
		if (!executeNextStep)
			return;
		
		// Wait for the last events to complete, then go to the next item.
		cheatsheetItemIndex++;
		try {
		// An interrupt only shortens the wait. The second jump still happens.
		Thread.sleep(3000);
		} catch (InterruptedException ie) {
			// ignored
		}
			
		handleEvents(cheatsheetItemIndex);
	}
	
	/**
	 * This class is reponsible for controlling the CheatSheet flow through the private fields of the CheatSheet Items.
	 *
	 */
	private class CheatSheetFlowControlJob implements Runnable {
		
		/**
		 * Stays empty unless start() finds the viewer's list. After that it is the viewer's own
		 * list, not a copy.
		 */
		private List<ViewItem> viewerItems = new ArrayList<ViewItem>();
		
		public CheatSheetFlowControlJob(String id) {
			start();
		}
		
		public void start() {
				
			try {
				// Show the CheatSheet view
			    	CheatSheetView view = ViewUtilities.showCheatSheetView();
					// Get the CheatSheet viewer
			    	CheatSheetViewer viewer = view.getCheatSheetViewer();
			    
			    	// Use reflection to read the "viewItemList" field
			    	Field viewItemListField = CheatSheetViewer.class.getDeclaredField("viewItemList");
			    	viewItemListField.setAccessible(true);
			    	Object viewItemListValue = viewItemListField.get(viewer);
			    	// A missing field or a list of another type leaves this empty, and run() then
			    	// does nothing.
			    	if (viewItemListValue instanceof ArrayList)
			    		viewerItems = (ArrayList<ViewItem>) viewItemListValue;			    
			} catch (Exception e) {
				// ignored
			}		
		}
		
		public void run() {
			Display.getDefault().asyncExec(new Runnable() {
			    public void run() {
			    		
			    	if (viewerItems == null || viewerItems.size() == 0)
			    		return;
			    	
			    	// The index must lie within the list. The default of 1 selects the second
			    	// item, and an out-of-range index throws outside the try.
			    	ViewItem item = viewerItems.get(jumpToCheatSheetId);
			    	
					// Hide the buttons of the target item and expand only that item
					try {
						// Use reflection to read the "buttonComposite" field
						Field buttonCompositeField = ViewItem.class.getDeclaredField("buttonComposite");
						// These are internal fields. If a lookup fails, the catch ends the jump
						// part-way, possibly after the buttons are already hidden.
						buttonCompositeField.setAccessible(true);
						Object buttonComposite = buttonCompositeField.get(item);
						((Composite)buttonComposite).setVisible(false);
						
						for (int i=0;i<viewerItems.size();i++) {
							ViewItem viewerItem = viewerItems.get(i);
							
							// Use reflection to read the "mainItemComposite" field
							Field mainItemCompositeField = ViewItem.class.getDeclaredField("mainItemComposite");
							mainItemCompositeField.setAccessible(true);
							Object mainItemComposite = mainItemCompositeField.get(viewerItem);		
							
							// Every other item is collapsed, so only the target stays expanded.
							if (i != jumpToCheatSheetId) {
								if (mainItemComposite instanceof ExpandableComposite)
									((ExpandableComposite)mainItemComposite).setExpanded(false);								
							}
							else {
								if (mainItemComposite instanceof ExpandableComposite)
									((ExpandableComposite)mainItemComposite).setExpanded(true);
							}
						}	
						
					} catch (Exception e) {
						// ignored
					}
		    	
			    }});
		}
		
	}
}
