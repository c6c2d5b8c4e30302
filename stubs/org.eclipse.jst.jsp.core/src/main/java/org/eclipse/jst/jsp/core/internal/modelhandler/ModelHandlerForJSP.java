// Stand-in for WTP's org.eclipse.jst.jsp.core (served by no registry): the model handler of JSP pages: its loader
// makes JSP models (JSPModelImpl); encoding detection and document loading are the XML handler's.
package org.eclipse.jst.jsp.core.internal.modelhandler;

import org.eclipse.jst.jsp.core.internal.domdocument.JSPModelImpl;
import org.eclipse.jst.jsp.core.internal.provisional.contenttype.ContentTypeIdForJSP;
import org.eclipse.wst.sse.core.internal.provisional.IModelLoader;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.modelhandler.ModelHandlerForXML;
import org.eclipse.wst.xml.core.internal.modelhandler.XMLModelLoader;

public class ModelHandlerForJSP extends ModelHandlerForXML {

	public ModelHandlerForJSP() {
		setId("org.eclipse.jst.jsp.core.modelhandler"); //$NON-NLS-1$
		setAssociatedContentTypeId(ContentTypeIdForJSP.ContentTypeID_JSP);
	}

	public IModelLoader getModelLoader() {
		return new XMLModelLoader() {
			public IStructuredModel newModel() {
				return new JSPModelImpl();
			}
		};
	}
}
