/*
 * Wraps a standard completion proposal for an attribute value. When the typed value had no opening
 * quote, it inserts a double quote at a fixed document offset after applying the proposal. Display
 * and info calls pass straight through; getSelection moves the caret one character right to
 * account for the inserted quote.
 */
package com.privavik.eclipse.ws.xfire.source;

import com.privavik.eclipse.ws.xfire.XFireCore;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class AttributeValueCompletionProposal implements ICompletionProposal {

    private final CompletionProposal proposal;
    /**
     * True when the typed value lacked an opening quote; in this document it is passed as
     * !isQuoted.
     */
    private final boolean needQuotes;
    /**
     * Absolute document offset where the value starts; the quote is inserted here.
     */
    private final int offset;

    public AttributeValueCompletionProposal( CompletionProposal proposal,
            boolean needQuotes, int offset ) {
        this.proposal = proposal;
        this.needQuotes = needQuotes;
        this.offset = offset;
    }

    public void apply( IDocument document ) {
        // The wrapped proposal, with its fixed replacement offset, is applied before the document
        // is shifted by the quote.
        proposal.apply( document );
        if( needQuotes ) {
            try {
                document.replace( offset, 0, "\"" ); //$NON-NLS-1$
            } catch( BadLocationException e ) {
                XFireCore.getDefault().log( e );
            }
        }
    }

    public String getAdditionalProposalInfo() {
        return proposal.getAdditionalProposalInfo();
    }

    public IContextInformation getContextInformation() {
        return proposal.getContextInformation();
    }

    public String getDisplayString() {
        return proposal.getDisplayString();
    }

    public Image getImage() {
        return proposal.getImage();
    }

    public Point getSelection( IDocument document ) {
        Point selection = proposal.getSelection( document );
        // x is the caret offset. It is changed in place on the Point returned by the wrapped
        // proposal.
        if( needQuotes )
            selection.x++;
        return selection;
    }
}
