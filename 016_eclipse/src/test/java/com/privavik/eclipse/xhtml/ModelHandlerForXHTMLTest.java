package com.privavik.eclipse.xhtml;

import static org.junit.Assert.assertTrue;

import org.eclipse.wst.sse.core.internal.model.ModelManagerImpl;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;
import org.eclipse.wst.xml.core.internal.modelquery.ModelQueryUtil;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.junit.Test;

/**
 * The model that the XHTML model handler makes for a page: its document answers the XHTML model query.
 */
public class ModelHandlerForXHTMLTest {

	@Test
	public void pageModelAnswersTheXHTMLModelQuery() {
		ModelHandlerForXHTML handler = new ModelHandlerForXHTML();
		IStructuredDocument document = ((ModelManagerImpl) ModelManagerImpl.getInstance())
				.createStructuredDocumentFor(handler.getAssociatedContentTypeId());
		document.set("<html xmlns='http://www.w3.org/1999/xhtml'><body/></html>");

		IStructuredModel model = handler.getModelLoader().createModel(document, null, handler);

		assertTrue(ModelQueryUtil.getModelQuery(((IDOMModel) model).getDocument()) instanceof XHTMLModelQueryImpl);
	}
}
