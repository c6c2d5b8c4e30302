package com.privavik.eclipse.jsf.sse.model;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.core.internal.text.BasicStructuredDocument;
import org.eclipse.wst.sse.ui.internal.contentoutline.IJFaceNodeAdapter;
import org.eclipse.wst.xml.core.internal.modelquery.ModelQueryUtil;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The model of a JSF config file, as the JSF model handler's loader makes it. */
public class JSFModelLoaderTest {

	@Test
	public void configModelHasModelQueryAndHandsJSFAdaptersToAddedElements() {
		BasicStructuredDocument text = new BasicStructuredDocument();
		text.set("<faces-config><managed-bean/></faces-config>");
		ModelHandlerForJSF handler = new ModelHandlerForJSF();
		IDOMModel model = (IDOMModel) handler.getModelLoader().createModel(text, null, handler);
		Document document = model.getDocument();
		assertNotNull(ModelQueryUtil.getModelQuery(document));
		assertTrue(hasAdapter((INodeNotifier) document.getElementsByTagName("managed-bean").item(0), JSFPropagatingAdapter.class));

		Element converter = document.createElement("converter");
		document.getDocumentElement().appendChild(converter);
		// the propagating adapter of the parent gave the new element the model's adapters at once
		assertTrue(hasAdapter((INodeNotifier) converter, JSFPropagatingAdapter.class));
		assertTrue(hasAdapter((INodeNotifier) converter, IJFaceNodeAdapter.class));
		assertTrue(text.get(), text.get().contains("<converter"));
	}

	private static boolean hasAdapter(INodeNotifier node, Class type) {
		for (Object adapter : node.getAdapters()) {
			if (type.isInstance(adapter))
				return true;
		}
		return false;
	}
}
