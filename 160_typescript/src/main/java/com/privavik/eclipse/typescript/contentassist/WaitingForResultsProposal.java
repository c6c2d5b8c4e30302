/*
 * Stands in as a proposal showing a caller-supplied message and image. Applying it changes
 * nothing, the caret stays at the start offset, it has no extra info and it is never inserted
 * automatically.
 */
package com.privavik.eclipse.typescript.contentassist;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class WaitingForResultsProposal implements ICompletionProposal, ICompletionProposalExtension4 {

    private int startOffset;
    private Image image;
    private String message;

    public WaitingForResultsProposal(int startOffset, String message, Image image) {
        this.startOffset = startOffset;
        this.image = image;
        this.message = message;
    }

    @Override
    public void apply(IDocument document) {
    }

    @Override
    public Point getSelection(IDocument document) {
        // A zero-length selection at startOffset keeps the caret where completion was invoked.
        return new Point(startOffset, 0);
    }

    @Override
    public Image getImage() {
        return image;
    }

    @Override
    public String getDisplayString() {
        return message;
    }

    @Override
    public IContextInformation getContextInformation() {
        return null;
    }

    @Override
    public String getAdditionalProposalInfo() {
        return null;
    }

    @Override
    public boolean isAutoInsertable() {
        // False, so content assist never applies this entry on its own, even when it is the only
        // one.
        return false;
    }

}
