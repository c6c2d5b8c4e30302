/*
 * Supplies the quick outline with an information subject and input. The subject is a zero-length
 * region at the given offset. getInformation2 returns a new plain Object, which is enough because
 * QuickOutline.setInput ignores its argument and reads items from the editor's reconciler. The
 * string-based getInformation throws, so only the object form is supported.
 */
package com.privavik.eclipse.code.ui.outline;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.information.IInformationProvider;
import org.eclipse.jface.text.information.IInformationProviderExtension;

public final class QuickOutlineInformationProvider implements IInformationProvider, IInformationProviderExtension {

	public QuickOutlineInformationProvider() {
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.information.IInformationProvider#getInformation(org.eclipse.jface.text.ITextViewer, org.eclipse.jface.text.IRegion)
	 */
	public String getInformation(ITextViewer textViewer, IRegion subject) {
		throw new UnsupportedOperationException();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.information.IInformationProviderExtension#getInformation2(org.eclipse.jface.text.ITextViewer, org.eclipse.jface.text.IRegion)
	 */
	public Object getInformation2(ITextViewer textViewer, IRegion subject) {
		return new Object();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.information.IInformationProvider#getSubject(org.eclipse.jface.text.ITextViewer, int)
	 */
	public IRegion getSubject(ITextViewer textViewer, int offset) {
		return new Region(offset, 0);
	}
	
}
