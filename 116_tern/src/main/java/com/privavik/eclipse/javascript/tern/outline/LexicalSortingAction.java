/*
 * Toolbar check-box action that turns alphabetical sorting of a CommonViewer on or off and keeps
 * the choice in the plugin preference store. The constructor applies the saved state without
 * writing it back, while run applies the new checked state and saves it.
 */
package com.privavik.eclipse.javascript.tern.outline;

import com.privavik.eclipse.javascript.tern.JSPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.ui.navigator.CommonViewer;

import tern.eclipse.ide.ui.ImageResource;

public class LexicalSortingAction extends Action {

	private final CommonViewer viewer;
	
	private ViewerSorter sorter;
	
	private static final String LEXICAL_SORTING_PREF_NAME = "LexicalSortingAction.isChecked";

	public LexicalSortingAction(CommonViewer viewer) {
		super("Sort", IAction.AS_CHECK_BOX);	
		this.viewer = viewer;
		this.sorter = new LexicalSorter();
		
		super.setToolTipText("Sort");
		super.setDescription("Enable sorting");
		super.setImageDescriptor(ImageResource.getImageDescriptor("alphab_sort_co"));
		
		// Restores the last saved choice; store is false here because the value was just read.
		boolean enabled = getPreferenceStore().getBoolean(LEXICAL_SORTING_PREF_NAME);
		valueChanged(enabled, false);
	}

	protected IPreferenceStore getPreferenceStore() {
		return JSPlugin.getDefault().getPreferenceStore();
	}

	@Override
	public void run() {
		valueChanged(isChecked(), true);
	}
	
	/**
	 * The checked state is set first so the button matches when this is called from the
	 * constructor. The sorter swap runs under a busy cursor because setting a sorter re-sorts and
	 * refreshes the tree.
	 */
	private void valueChanged(final boolean on, boolean store) {
		setChecked(on);
		BusyIndicator.showWhile(viewer.getControl().getDisplay(), new Runnable() {
			@Override
			public void run() {
				if (on) {
					viewer.setSorter(sorter);									
				} else {
					viewer.setSorter(null);									
				}				
			}
		});
		if (store) {
			getPreferenceStore().setValue(LEXICAL_SORTING_PREF_NAME, on);
		}
	}

	/**
	 * Every element gets category 0, so order falls to the default label comparison in
	 * ViewerSorter.
	 */
	static class LexicalSorter extends ViewerSorter {
		@Override
		public int category(Object element) {
			return 0; 
		}
	}
	
}
