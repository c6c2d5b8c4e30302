// Stand-in for Spring IDE's file suffix filter: shows containers and the files whose extension is
// one of the given suffixes.
package org.springframework.ide.eclipse.ui.viewers;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class FileSuffixFilter extends ViewerFilter {

	private final List<String> suffixes;

	public FileSuffixFilter(String[] suffixes) {
		this.suffixes = Arrays.asList(suffixes);
	}

	public boolean select(Viewer viewer, Object parent, Object element) {
		if (element instanceof IFile) {
			return suffixes.contains(((IFile) element).getFileExtension());
		}
		return element instanceof IContainer;
	}
}
