// Stand-in for WTP's org.eclipse.jst.jsp.core (served by no registry): the tag libraries available to a file: the
// .tld files of its project (WTP also indexes jars and web.xml entries; those are not rebuilt here). A record stands
// for one file as it is: records of an unchanged file are equal.
package org.eclipse.jst.jsp.core.taglib;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Node;

public final class TaglibIndex {

	private TaglibIndex() {
	}

	/** The libraries of the project that the workspace path (its first segment) names; none when it names no open project. */
	public static ITaglibRecord[] getAvailableTaglibRecords(IPath fullPath) {
		List<ITaglibRecord> records = new ArrayList<ITaglibRecord>();
		if (fullPath != null && fullPath.segmentCount() > 0) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(fullPath.segment(0));
			if (project.isAccessible())
				collect(project, records);
		}
		return records.toArray(new ITaglibRecord[records.size()]);
	}

	private static void collect(IContainer container, List<ITaglibRecord> records) {
		try {
			for (IResource member : container.members()) {
				if (member instanceof IContainer)
					collect((IContainer) member, records);
				else if ("tld".equalsIgnoreCase(member.getFileExtension())) //$NON-NLS-1$
					records.add(new Record((IFile) member));
			}
		} catch (CoreException e) {
			// an unreadable folder is passed over
		}
	}

	private static final class Record implements ITaglibRecord {
		private final IFile file;
		private final long stamp;
		private String uri;

		Record(IFile file) {
			this.file = file;
			this.stamp = file.getModificationStamp();
		}

		public InputStream getContents() throws IOException {
			try {
				return file.getContents();
			} catch (CoreException e) {
				throw new IOException(e.getMessage(), e);
			}
		}

		public ITaglibDescriptor getDescriptor() {
			return new ITaglibDescriptor() {
				public String getURI() {
					if (uri == null) {
						try (InputStream in = getContents()) {
							DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
							factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
							for (Node n = factory.newDocumentBuilder().parse(in).getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
								if ("uri".equals(n.getNodeName())) //$NON-NLS-1$
									uri = n.getTextContent().trim();
						} catch (Exception e) {
							uri = null; // an unreadable library declares no uri
						}
						if (uri == null)
							uri = file.getFullPath().toString();
					}
					return uri;
				}
			};
		}

		public boolean equals(Object o) {
			return o instanceof Record && ((Record) o).file.equals(file) && ((Record) o).stamp == stamp;
		}

		public int hashCode() {
			return file.hashCode() ^ Long.hashCode(stamp);
		}
	}
}
