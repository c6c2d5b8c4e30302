package com.privavik.eclipse.typescript.services.classifier;

import com.privavik.eclipse.typescript.services.AbstractEndpoint;
import com.privavik.eclipse.typescript.services.BridgeType;
import com.privavik.eclipse.typescript.services.IBridge;
import com.privavik.eclipse.typescript.services.TypeScriptVersion;

/**
 * The classifier service of the classifier bridge, which colours TypeScript text.
 */
public final class Classifier extends AbstractEndpoint {

    public Classifier() {
        super(BridgeType.CLASSIFIER);
    }

    @Override
    protected void initializeBridge(IBridge bridge, TypeScriptVersion version) {
    }
}
