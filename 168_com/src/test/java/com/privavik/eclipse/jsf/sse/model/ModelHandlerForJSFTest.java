package com.privavik.eclipse.jsf.sse.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.wst.sse.core.internal.model.ModelManagerImpl;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.sse.ui.internal.contentoutline.IJFaceNodeAdapter;
import org.eclipse.wst.xml.core.internal.document.DOMModelImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.junit.Test;

/** A faces-config model made by the JSF model handler: its notifier and the outline of its own adapter factories. */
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
	public void facesConfigModelHasTheJSFNotifierAndItsCategoriesFollowAnEditOfTheText() throws Exception {
		IDOMModel model = load(CONFIG);
		assertTrue(((DOMModelImpl) model).getModelNotifier() instanceof JSFModelNotifier);
		assertArrayEquals(new String[] { "converter", "managed-bean", "navigation-rule" }, categoryTags(model));

		IStructuredDocument text = model.getStructuredDocument();
		text.replace(text.get().indexOf("</faces-config>"), 0, "<validator><validator-id>v</validator-id></validator>");
		assertArrayEquals(new String[] { "converter", "managed-bean", "navigation-rule", "validator" },
				categoryTags(model));
	}
}
