/*
 * Callback letting a client add its own controls to the feature intro screen and learn the result
 * when it closes.
 */
package com.privavik.eclipse.featureintro;

import com.privavik.eclipse.featureintro.ui.FeatureIntroMetrics;

import org.eclipse.swt.widgets.Composite;

public interface IFeatureIntroCustomHandler {
    void contributeControls(Composite parent, FeatureIntroMetrics positions, FeatureIntroConfig config);
    void featureIntroClosed(FeatureIntroConfig config, FeatureIntroResult result);
}
