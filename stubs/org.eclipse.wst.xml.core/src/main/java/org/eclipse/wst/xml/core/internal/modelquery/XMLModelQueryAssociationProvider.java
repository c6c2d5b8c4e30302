// Stand-in for WTP's org.eclipse.wst.xml.core (served by no registry): the association provider of XML documents: the
// grammar of a document is the one its DOCTYPE names (by public id, else system id, resolved from the model's base
// location), as far as the grammar cache holds it (WTP's DTD and schema readers are not rebuilt).
package org.eclipse.wst.xml.core.internal.modelquery;

import org.eclipse.wst.common.uriresolver.internal.provisional.URIResolver;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQueryCMProvider;
import org.eclipse.wst.xml.core.internal.contentmodel.modelqueryimpl.SimpleAssociationProvider;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;

public class XMLModelQueryAssociationProvider extends SimpleAssociationProvider {

	public XMLModelQueryAssociationProvider(final CMDocumentCache cache, final URIResolver idResolver) {
		super(new ModelQueryCMProvider() {
			public CMDocument getCorrespondingCMDocument(Node node) {
				Document document = node.getNodeType() == Node.DOCUMENT_NODE ? (Document) node : node.getOwnerDocument();
				DocumentType doctype = document == null ? null : document.getDoctype();
				if (doctype == null || cache == null)
					return null;
				CMDocument grammar = cache.getCMDocument(doctype.getPublicId());
				if (grammar == null && doctype.getSystemId() != null) {
					String base = node instanceof IDOMNode && ((IDOMNode) node).getModel() != null ? ((IDOMNode) node).getModel().getBaseLocation() : null;
					String location = idResolver == null ? null : idResolver.resolve(base, doctype.getPublicId(), doctype.getSystemId());
					grammar = cache.getCMDocument(location != null ? location : doctype.getSystemId());
				}
				return grammar;
			}
		});
	}
}
