package com.privavik.eclipse.jsf.facesmodel;

import org.eclipse.wst.xml.core.internal.document.NodeImpl;

/**
 * Holds a faces-config model object (as the unmarshaller built it from an element of the config
 * document, or as a wizard creates it) together with the document node it was read from, if any.
 */
public class ConfigHolder {

    private Object config;

    private NodeImpl node;

    public ConfigHolder() {
    }

    public ConfigHolder(Object theConfig, NodeImpl theNode) {
        config = theConfig;
        node = theNode;
    }

    public Object getConfig() {
        return config;
    }

    public void setConfig(Object theConfig) {
        config = theConfig;
    }

    /**
     * The element of the config document that the model object was read from; null for a new
     * object.
     */
    public NodeImpl getNode() {
        return node;
    }
}
