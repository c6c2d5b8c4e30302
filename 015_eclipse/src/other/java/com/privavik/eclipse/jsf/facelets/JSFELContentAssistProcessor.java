/*
 * Offers content-assist proposals for EL expressions opened with "#{" or "${".
 * computeCompletionProposals builds a context for the caret, and getELText finds the DOM region
 * there and cuts out the expression typed so far. ContentAssistParser turns that text into a
 * strategy whose proposals are sorted and returned. Text is only extracted for files in a
 * workspace project known to JSFCore, and "." starts assist automatically.
 */
package com.privavik.eclipse.jsf.facelets;

import com.privavik.eclipse.jsf.core.JSFCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContextFactory;
import org.eclipse.jst.jsf.core.internal.contentassist.el.ContentAssistParser;
import org.eclipse.jst.jsf.core.internal.contentassist.el.ContentAssistStrategy;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMText;
import org.eclipse.wst.xml.ui.internal.contentassist.ProposalComparator;

public class JSFELContentAssistProcessor implements IContentAssistProcessor {

    /**
     * Returns an empty array when there is no context, no EL text or no strategy; a
     * BadLocationException is printed and the list gathered so far is still sorted and returned.
     */
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentPosition) {
        List /*interface ICompletionProposal*/ proposals = new ArrayList();
        IStructuredDocumentContext context = IStructuredDocumentContextFactory.INSTANCE.getContext(viewer, documentPosition);
        if (context != null) {
            String elText = "";
            try {
                elText = getELText(context);
                if (elText != null) {
                    // The position handed over is one past the last character of elText.
                    ContentAssistStrategy strategy = ContentAssistParser.getPrefix(elText.length() + 1, elText);
                    if (strategy != null)
                        proposals.addAll(strategy.getProposals(context));
                }
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
        
        Collections.sort(proposals, new ProposalComparator());        
        
        return (ICompletionProposal[])proposals.toArray(new ICompletionProposal[0]);

    }

    /**
     * A model taken with getExistingModelForRead must be released, and the finally block does so
     * on every path, including the early null returns. Only element and text regions are handled;
     * any other region at the caret yields null.
     */
    static String getELText(IStructuredDocumentContext context) throws BadLocationException {
        IDocument structuredDocument = context.getStructuredDocument();
        IStructuredModel model = StructuredModelManager.getModelManager().getExistingModelForRead(structuredDocument);
        if (model != null) {
            try {
                String baseLocation = model.getBaseLocation();
                IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(baseLocation);
                if (resource == null) {
                    return null;    
                }
                
                if (JSFCore.getProject(resource.getProject().getName()) == null) 
                    return null;
                
                int pos = context.getDocumentPosition();
                IndexedRegion region = model.getIndexedRegion(pos);
                if (region instanceof IDOMElement) {
                    IDOMElement element = (IDOMElement) region;
                    IStructuredDocumentRegion documentRegion = element.getStartStructuredDocumentRegion();
                    return getELText(context, pos, documentRegion);
                } else if (region instanceof IDOMText) {
                    IDOMText t = (IDOMText) region;
                    IStructuredDocumentRegion documentRegion = t.getStartStructuredDocumentRegion();
                    return getELText(context, pos, documentRegion);
                }

            } finally {
               model.releaseFromRead(); 
            }
        }
        return null;
    }
    
    /**
     * Walks forward with getNext from the node's first document region to the first one whose end
     * offset reaches the caret. It then takes the text region at the caret, turns the caret into
     * an offset within that region's text and returns null if no text region is there.
     */
    private static String getELText(IStructuredDocumentContext context, int pos, IStructuredDocumentRegion documentRegion) {
        if (documentRegion != null) {
            int offset = context.getDocumentPosition();
            // advance to the document region that reaches the document position
            while (true) {
                if (documentRegion.getEndOffset() >= offset) {
                    ITextRegion textRegion = documentRegion.getRegionAtCharacterOffset(pos);
                    if (textRegion != null) {
                        String text = documentRegion.getText(textRegion);
                        int cursor = pos - documentRegion.getStartOffset(textRegion);
                        return getELText(text, cursor);
                    }
                    break;
                }
                documentRegion = documentRegion.getNext();                    
            }
        }
        return null;
    }
    
    /**
     * The opener is the later of the last "#{" and the last "${" before the caret, and it must not
     * be closed by a "}" after it. For example, "#{bean.na" with cursor 9 gives opening 0 and no
     * closing, so the result is "bean.na"; "#{a} x" with cursor 6 has its closing at 3, after the
     * opener at 0, so null is returned. A caret between "#" and "{" fails the length check.
     */
    private static String getELText(String text, int cursor) {
        int closing = text.lastIndexOf('}', cursor - 1);
        int lastIndexOf1 = text.lastIndexOf("#{", cursor - 1);
        int lastIndexOf2 = text.lastIndexOf("${", cursor - 1);
        int opening = Math.max(lastIndexOf1, lastIndexOf2);
        // Both openers are two characters long, so "#{".length() is also correct for "${".
        if (opening >= 0 && cursor >= opening + "#{".length() && (closing < 0 || closing < opening)) {
            return text.substring(opening + "#{".length(), cursor);
        }
        return null;
    }
    
    

    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    /**
     * Typing "." reopens assist, so proposals follow each step of a path such as "bean.".
     */
    public char[] getCompletionProposalAutoActivationCharacters() {
         return new char[]{'.'};
    }

    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    /**
     * Returning null here and from the other context-information methods means this processor
     * supplies no context information and no error message.
     */
    public String getErrorMessage() {
        return null;
    }

    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }

}
