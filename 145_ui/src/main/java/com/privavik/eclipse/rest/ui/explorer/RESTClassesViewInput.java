/*
 * Marker object set as the REST view's input; the content provider recognizes it by type and lists
 * the REST projects under it.
 */
package com.privavik.eclipse.rest.ui.explorer;

public class RESTClassesViewInput {

    public RESTClassesViewInput() {
        super();
    }

}
