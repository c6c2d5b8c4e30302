/*
 * Shows new features one at a time through a FeatureIntroController on the SWT UI thread. The
 * feature list is fetched once in the constructor; each run removes one feature and hands it to
 * the controller with this object as result handler, and each result schedules the next run. When
 * the list is empty, run disposes the controller and stops.
 */
package com.privavik.eclipse.featureintro;

import com.privavik.eclipse.featureintro.internal.Activator;
import com.privavik.eclipse.featureintro.ui.FeatureIntroController;

import java.util.SortedMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.widgets.Display;

public class ShowNewFeaturesJob implements Runnable, IFeatureIntroResultHandler {

    private SortedMap<String, IConfigurationElement> features;
    private FeatureIntroController controller;
    private FeatureIntroConfig config;

    public ShowNewFeaturesJob(FeatureIntroConfig config) {
	this.config = config;
	this.features = FeatureIntroService.getNewFeatures();
	if (!features.isEmpty()) {
	    Activator.getDefault().info("Found " + features.size() + " new Webclipse features to be informed"); //$NON-NLS-1$
	}
    }

    @Override
    public void run() {
	if (features.isEmpty()) {
	    if (controller != null) {
		controller.dispose();
		controller = null;
	    }
	    return;
	}

	if (controller == null) {
	    controller = new FeatureIntroController(config);
	}
	IConfigurationElement feature = getNextFeature();
	controller.show(feature, this);
    }

    protected IConfigurationElement getNextFeature() {
	String featureID = null;
	// The last key flagged show-first wins: with keys a, b, c and a and c flagged, c is chosen;
	// with none flagged, the first key is used.
	for (String id : features.keySet()) {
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

    public void schedule() {
	// Runs this job on the UI thread after 1 ms.
	Display.getDefault().timerExec(1, this);
    }

    @Override
    public void featureResult(FeatureIntroResult result) {
	// A null reaction clears the list, so the scheduled run disposes the controller.
	if (result.getReaction() != null) {
	    FeatureIntroService.markActuallyDisplayed(result.getFeatureID());
	    IFeatureIntroResultHandler handler = config.getResultHandler();
	    if (handler != null) {
		handler.featureResult(result);
	    }
	} else {
	    // user decided to skip all
	    features.clear();
	}
	schedule();
    }

}
