/*
 * Content-assist processor for XML attribute values. It leaves proposal building to the inherited
 * implementation.
 */
package com.privavik.eclipse.jsf.facelets;

import org.eclipse.wst.xml.ui.internal.contentassist.AbstractContentAssistProcessor;
import org.eclipse.wst.xml.ui.internal.contentassist.ContentAssistRequest;

public class FaceletAttributesAssistProcessor extends AbstractContentAssistProcessor {

	@Override
	protected void addAttributeValueProposals(ContentAssistRequest request) {
		request.getNode();
		
		super.addAttributeValueProposals(request);
	}
}
