/*
 * Shows the new features from FeatureIntroService one at a time in an editor tab, through a
 * FeatureIntroCompositeController, and acts as that controller's result handler. Each result with
 * a reaction marks its feature as displayed and is passed on to the configured handler, then the
 * next feature is shown. A result without a reaction drops the remaining features. Once none
 * remain, the tab item and the composite are disposed.
 */
package com.privavik.eclipse.featureintro.ui;

import com.privavik.eclipse.featureintro.FeatureIntroConfig;
import com.privavik.eclipse.featureintro.FeatureIntroResult;
import com.privavik.eclipse.featureintro.FeatureIntroService;
import com.privavik.eclipse.featureintro.IFeatureIntroResultHandler;
import com.privavik.eclipse.featureintro.internal.Activator;

import java.util.SortedMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;

public class FeatureIntroDisplayController implements IFeatureIntroResultHandler {

	private FeatureIntroConfig config;
	
	/**
	 * Pending features keyed by id; each entry is removed when it is shown.
	 */
	private SortedMap<String, IConfigurationElement> features;
	
	private FeatureIntroCompositeController controller;
	
	private CTabItem tabItem;
	
	public FeatureIntroDisplayController(FeatureIntroConfig config)
	{
		this.config = config;
		features = FeatureIntroService.getNewFeatures();
		if (!features.isEmpty()) {
			Activator.getDefault().info("Found " + features.size() + " new Webclipse features to be informed");
		}
	}
	
	/**
	 * Requires at least one pending feature, because getNextFeature calls firstKey, which throws
	 * on an empty map.
	 */
	public Composite createContents(Composite parent, final CTabItem tabItem, IEditorPart editorPart) {
		this.tabItem = tabItem;
		
		controller = new FeatureIntroCompositeController(parent, config, editorPart);
		IConfigurationElement feature = getNextFeature();
		
		final SelectionAdapter restoreListener = new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Selecting any other tab in the same folder calls restore on the controller.
				if (tabItem.getParent().getSelection() != tabItem) {
					controller.restore();
				}
			}
		};
		tabItem.getParent().addSelectionListener(restoreListener);
		// The selection listener is removed with the tab item, unless the folder is already
		// disposed.
		tabItem.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (!tabItem.getParent().isDisposed()) {
					tabItem.getParent().removeSelectionListener(restoreListener);
				}
			}
		});

		controller.show(feature, this);
		
		return controller.getComposite();
	}

	/**
	 * Picks the last id, in key order, whose show-first is "true", otherwise the first key; with
	 * keys a, b and c where b and c are show-first, c wins. The entry is removed so that it is
	 * shown only once.
	 */
	protected IConfigurationElement getNextFeature() {
		String featureID = null;
		for (String id: features.keySet()) {
			if ("true".equals(features.get(id).getAttribute("show-first"))) {
				featureID = id;
			}
		}
		if (featureID == null) {
			featureID = features.firstKey();
		}
		IConfigurationElement feature = features.get(featureID);
		features.remove(featureID);
		return feature;
	}

	public void featureResult(FeatureIntroResult result) {
		// A reaction marks the feature as displayed; without one, every remaining feature is
		// skipped and the tab closes.
		if (result.getReaction() != null) {
			FeatureIntroService.markActuallyDisplayed(result.getFeatureID());
			IFeatureIntroResultHandler handler = config.getResultHandler();
			if (handler != null) {
				handler.featureResult(result);
			}
		} else {
			features.clear();
		}
		
		if (!features.isEmpty()) {
			IConfigurationElement feature = getNextFeature();
			controller.show(feature, this);
		} else {
			// The tab item is disposed first and then the composite it held.
			tabItem.dispose();
			controller.getComposite().dispose();
		}
	}
	
}
