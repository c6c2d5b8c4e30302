// Stand-in for WTP's org.eclipse.jst.jsf.core (served by no registry): an EL completion that knows the symbol it stands for.
package org.eclipse.jst.jsf.core.internal.contentassist.el;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jst.jsf.context.symbol.IDescribedInDetail;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class DescribedInDetailCompletionProposal implements ICompletionProposal {

	private final IDescribedInDetail target;
	private final String replacement;
	private final int offset;
	private final int length;
	private final String display;

	public DescribedInDetailCompletionProposal(IDescribedInDetail target, String replacement, int offset, int length, String display) {
		this.target = target;
		this.replacement = replacement;
		this.offset = offset;
		this.length = length;
		this.display = display;
	}

	/** The symbol (bean, property or method) the proposal names; null for an implicit object. */
	public IDescribedInDetail getTarget() {
		return target;
	}

	@Override
	public void apply(IDocument document) {
		try {
			document.replace(offset, length, replacement);
		} catch (BadLocationException e) {
			// the document changed under the proposal: nothing to insert
		}
	}

	@Override
	public Point getSelection(IDocument document) {
		return new Point(offset + replacement.length(), 0);
	}

	@Override
	public String getAdditionalProposalInfo() {
		return target == null ? null : target.getDetailedDescription();
	}

	@Override
	public String getDisplayString() {
		return display;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}
}
