package com.privavik.eclipse.jsf.contentassist;

import org.eclipse.wst.xml.ui.internal.contentassist.XMLContentAssistProcessor;

/**
 * Content assist of the JSF config source page: the XML proposals that the faces-config DTD
 * allows at the cursor.
 */
public class JSFAssistProcessor extends XMLContentAssistProcessor {
}
