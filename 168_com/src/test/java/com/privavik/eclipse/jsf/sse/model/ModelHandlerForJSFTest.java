package com.privavik.eclipse.jsf.sse.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.wst.sse.core.internal.model.ModelManagerImpl;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.ui.internal.contentoutline.IJFaceNodeAdapter;
import org.eclipse.wst.xml.core.internal.document.DOMModelImpl;
import org.eclipse.wst.xml.core.internal.modelquery.ModelQueryUtil;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.junit.Test;
import org.w3c.dom.Element;

/** A faces-config model made by the JSF model handler: its notifier, model query and the adapters of its own factories. */
public class ModelHandlerForJSFTest {

	private static final String CONFIG = "<faces-config><managed-bean><managed-bean-name>user</managed-bean-name>"
			+ "</managed-bean><converter><converter-id>c</converter-id></converter></faces-config>";

	private static IDOMModel load(String text) {
		ModelHandlerForJSF handler = new ModelHandlerForJSF();
		IStructuredDocument document = ModelManagerImpl.getInstance()
				.createStructuredDocumentFor("org.eclipse.core.runtime.xml");
		document.set(text);
		return (IDOMModel) handler.getModelLoader().createModel(document, "/demo/WEB-INF/faces-config.xml", handler);
	}

	private static String[] categoryTags(IDOMModel model) {
		INodeNotifier doc = (INodeNotifier) model.getDocument();
		Object[] children = ((JFaceNodeAdapterForJSF) doc.getAdapterFor(IJFaceNodeAdapter.class)).getChildren(doc);
		String[] tags = new String[children.length];
		for (int i = 0; i < children.length; i++)
			tags[i] = ((Category) children[i]).getTag();
		return tags;
	}

	@Test
	public void facesConfigModelHasTheJSFNotifierAndModelQueryAndFollowsEditsOfItsTextAndItsDocument() throws Exception {
		IDOMModel model = load(CONFIG);
		assertTrue(((DOMModelImpl) model).getModelNotifier() instanceof JSFModelNotifier);
		assertNotNull(ModelQueryUtil.getModelQuery(model.getDocument()));

		IStructuredDocument text = model.getStructuredDocument();
		text.replace(text.get().indexOf("</faces-config>"), 0, "<validator><validator-id>v</validator-id></validator>");
		assertArrayEquals(new String[] { "converter", "managed-bean", "navigation-rule", "validator" },
				categoryTags(model));

		// the propagating adapter of the parent gives an element added to the document the model's adapters at once
		Element lifecycle = model.getDocument().createElement("lifecycle");
		model.getDocument().getDocumentElement().appendChild(lifecycle);
		assertTrue(hasAdapter((INodeNotifier) lifecycle, JSFPropagatingAdapter.class));
		assertTrue(hasAdapter((INodeNotifier) lifecycle, IJFaceNodeAdapter.class));
		assertTrue(text.get(), text.get().contains("<lifecycle"));
	}

	private static boolean hasAdapter(INodeNotifier node, Class<?> type) {
		for (Object adapter : node.getAdapters()) {
			if (type.isInstance(adapter))
				return true;
		}
		return false;
	}
}
