/*
 * Gives content assist a proposal whose only content is a fixed display label; every other
 * accessor returns null.
 */
package com.privavik.eclipse.typescript.contentassist;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Placeholder proposal that inserts nothing and is never inserted
 * automatically.
 */
public class EmptyProposal implements ICompletionProposal, ICompletionProposalExtension4
{

    private String message;

    public EmptyProposal()
    {
        // The label is fixed at construction from getMessage and returned by getDisplayString.
        this.message = getMessage();
    }

    private String getMessage()
    {
        return "No Default Proposals";
    }

    @Override
    public void apply( IDocument document ) {}

    @Override
    public Point getSelection( IDocument document )
    {
        // Null tells the viewer not to set a new selection after apply.
        return null;
    }

    @Override
    public Image getImage()
    {
        return null;
    }

    @Override
    public String getDisplayString()
    {
        return message;
    }

    @Override
    public IContextInformation getContextInformation()
    {
        return null;
    }

    @Override
    public String getAdditionalProposalInfo()
    {
        return null;
    }

    @Override
    public boolean isAutoInsertable()
    {
        // Keeps content assist from inserting this label on its own when it is the single
        // proposal.
        return false;
    }

}
