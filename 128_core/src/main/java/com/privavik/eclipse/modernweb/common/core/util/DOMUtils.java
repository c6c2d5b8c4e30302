package com.privavik.eclipse.modernweb.common.core.util;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.w3c.dom.NamedNodeMap;

/**
 * Helpers for the structured (DOM) documents of the HTML editor.
 */
public class DOMUtils {

	/**
	 * The workspace file an open document was read from, or null when the document has no file buffer or its
	 * file is not in the workspace.
	 */
	public static IFile getFile(IDocument document) {
		ITextFileBuffer buffer = document == null ? null : FileBuffers.getTextFileBufferManager().getTextFileBuffer(document);
		IPath location = buffer == null ? null : buffer.getLocation();
		if (location == null) {
			return null;
		}
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(location);
		return file.exists() ? file : null;
	}

	/**
	 * The attribute of the element whose name is the given text region of its start tag, or null.
	 */
	public static IDOMAttr getAttrByRegion(IDOMElement element, ITextRegion region) {
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
			if (attributes.item(i) instanceof IDOMAttr && ((IDOMAttr) attributes.item(i)).getNameRegion() == region) {
				return (IDOMAttr) attributes.item(i);
			}
		}
		return null;
	}
}
