/*
 * Change notifier for JSF models that adds nothing to the XML notifier.
 */
package com.privavik.eclipse.jsf.sse.model;

import org.eclipse.wst.xml.core.internal.document.XMLModelNotifierImpl;

public class JSFModelNotifier extends XMLModelNotifierImpl {

}
