// Stand-in for WTP's org.eclipse.jst.jsf.ui (served by no registry): a link from an EL region to a Java element, opened in
// its Java editor.
package org.eclipse.jst.jsf.ui.internal.jspeditor;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;

public class JavaElementHyperlink implements IHyperlink {

	private final IRegion region;
	private final IJavaElement element;

	public JavaElementHyperlink(IRegion region, IJavaElement element) {
		this.region = region;
		this.element = element;
	}

	public IRegion getHyperlinkRegion() {
		return region;
	}

	public String getTypeLabel() {
		return null;
	}

	public String getHyperlinkText() {
		return element == null ? null : "Open " + element.getElementName(); //$NON-NLS-1$
	}

	public void open() {
		if (element == null) {
			return;
		}
		try {
			JavaUI.openInEditor(element);
		} catch (Exception e) {
			// the element has no editor: the link does nothing
		}
	}
}
