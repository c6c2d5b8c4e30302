// Stand-in for WTP's org.eclipse.jst.jsp.core (served by no registry): the content model of a tag library: its URI
// and its tags, read from the library's .tld file when one of the page's project declares that URI.
package org.eclipse.jst.jsp.core.internal.contentmodel.tld.provisional;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamedNodeMap;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNamespace;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TLDDocument implements CMDocument {

	private final String uri;

	private final List<String> tagNames;

	public TLDDocument(String uri, List<String> tagNames) {
		this.uri = uri;
		this.tagNames = tagNames;
	}

	/** The URI the library declares (its &lt;uri&gt;), or the one it was asked for when it declares none. */
	public String getUri() {
		return uri;
	}

	public String getNodeName() {
		return "#cmdocument"; //$NON-NLS-1$
	}

	public int getNodeType() {
		return 4;
	}

	public boolean supports(String propertyName) {
		return false;
	}

	public Object getProperty(String propertyName) {
		return null;
	}

	public CMNamedNodeMap getElements() {
		return getElements(null);
	}

	/** The tags, named prefix:tag when a prefix is given. */
	public CMNamedNodeMap getElements(final String prefix) {
		final List<CMNode> nodes = new ArrayList<CMNode>();
		for (String tag : tagNames) {
			final String name = prefix == null ? tag : prefix + ":" + tag;
			nodes.add(new CMNode() {
				public String getNodeName() {
					return name;
				}

				public int getNodeType() {
					return ELEMENT_DECLARATION;
				}

				public boolean supports(String propertyName) {
					return false;
				}

				public Object getProperty(String propertyName) {
					return null;
				}
			});
		}
		return new CMNamedNodeMap() {
			public int getLength() {
				return nodes.size();
			}

			public CMNode getNamedItem(String name) {
				for (CMNode node : nodes)
					if (node.getNodeName().equals(name))
						return node;
				return null;
			}

			public CMNode item(int index) {
				return nodes.get(index);
			}

			public Iterator iterator() {
				return nodes.iterator();
			}
		};
	}

	public CMNamedNodeMap getEntities() {
		return new TLDDocument(uri, new ArrayList<String>()).getElements(null);
	}

	public CMNamespace getNamespace() {
		return null;
	}

	/**
	 * The library a page names by URI: the .tld file of the page's project whose &lt;uri&gt; is that URI, or whose
	 * path ends with it; a library with no tags when none is found.
	 */
	public static TLDDocument forURI(IDocument page, String uri) {
		ITextFileBuffer buffer;
		try {
			buffer = FileBuffers.getTextFileBufferManager().getTextFileBuffer(page);
		} catch (RuntimeException | LinkageError e) {
			buffer = null; // no file buffers running (no platform): the page has no file to search from
		}
		if (buffer != null) {
			IResource member = ResourcesPlugin.getWorkspace().getRoot().findMember(buffer.getLocation());
			if (member != null) {
				TLDDocument found = search(member.getProject(), uri);
				if (found != null)
					return found;
			}
		}
		return new TLDDocument(uri, new ArrayList<String>());
	}

	private static TLDDocument search(IContainer container, String uri) {
		try {
			for (IResource member : container.members()) {
				if (member instanceof IContainer) {
					TLDDocument found = search((IContainer) member, uri);
					if (found != null)
						return found;
				} else if ("tld".equalsIgnoreCase(member.getFileExtension())) {
					TLDDocument tld = read((IFile) member);
					if (tld != null && (uri.equals(tld.getUri()) || member.getFullPath().toString().endsWith(uri)))
						return tld;
				}
			}
		} catch (Exception e) {
			// an unreadable folder or library is passed over
		}
		return null;
	}

	private static TLDDocument read(IFile file) throws Exception {
		try (InputStream in = file.getContents()) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			String declared = childText(root, "uri");
			List<String> tags = new ArrayList<String>();
			NodeList list = root.getElementsByTagName("tag");
			for (int i = 0; i < list.getLength(); i++) {
				String name = childText((Element) list.item(i), "name");
				if (name != null)
					tags.add(name);
			}
			return new TLDDocument(declared, tags);
		}
	}

	private static String childText(Element parent, String name) {
		for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equals(n.getNodeName()))
				return n.getTextContent().trim();
		return null;
	}
}
