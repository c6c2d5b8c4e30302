/*
 * Supplies content-assist proposals for EL expressions written inside a JSF page.
 * computeCompletionProposals asks the structured-document context factory for the caret context,
 * then getELText finds the page's SSE model and checks that its resource belongs to a project
 * known to JSFCore. It then locates the DOM element or text node at the caret and narrows this to
 * the text region under it. The characters between the last unclosed "#{" or "${" and the caret
 * are handed to the JSF EL parser, whose strategy produces proposals that are sorted before being
 * returned. The model is borrowed for reading and released in a finally block, so each lookup
 * leaves its reference count unchanged.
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

    public JSFELContentAssistProcessor() {
    }

    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentPosition ) {
        List proposals = new ArrayList();
    	// A null context, a null EL text or a parse with no strategy all fall through to an empty,
    	// still sorted array rather than null.
    	IStructuredDocumentContext context = IStructuredDocumentContextFactory.INSTANCE.getContext(viewer, documentPosition);
    	if (context != null) {
    		String elText = ""; //$NON-NLS-1$
    		try {
    			elText = getELText(context);
    			if (elText != null) {
    		        // The offset passed is one past the extracted text's length, so the parser
    		        // sees the whole expression prefix up to the caret.
    		        ContentAssistStrategy strategy = ContentAssistParser.getPrefix(elText.length()+1, elText);
    		        if (strategy != null) {
    		            proposals.addAll(strategy.getProposals(context));
    		        }
    			}
    		} catch (BadLocationException e) {
    			e.printStackTrace();
    		}
    	}
        // ProposalComparator gives proposals the same ordering used by the XML editor's content
        // assist.
        Collections.sort(proposals, new ProposalComparator());   
        return (ICompletionProposal[])proposals.toArray(new ICompletionProposal[0]);
    }
    
    static String getELText(IStructuredDocumentContext context) throws BadLocationException {
        IDocument structuredDocument = context.getStructuredDocument();
        // Only a model that is already loaded is used; when none exists nothing is proposed.
        IStructuredModel model = StructuredModelManager.getModelManager().getExistingModelForRead(structuredDocument);
        if (model != null) {
            try {
                String baseLocation = model.getBaseLocation();
                IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(baseLocation);
                // Proposals are offered only for files inside a project that JSFCore recognises;
                // other files return null.
                if (resource != null && JSFCore.getProject(resource.getProject().getName())!=null) {
            		int pos=context.getDocumentPosition();
                    IndexedRegion region = model.getIndexedRegion(pos);
                    IStructuredDocumentRegion documentRegion;
                    // Caret positions inside attributes fall under an element, positions in body
                    // text fall under a text node; any other node kind, such as a comment, gives
                    // no EL text.
                    if (region instanceof IDOMElement) {
                    	IDOMElement ele=(IDOMElement)region;
                    	documentRegion = ele.getStartStructuredDocumentRegion();
                    } else if (region instanceof IDOMText) {
                    	IDOMText t=(IDOMText)region;
                    	documentRegion=t.getStartStructuredDocumentRegion();
                    } else {
                        return null;
                    }
        			return getELText(context, pos, documentRegion);
                }
            }
            finally {
                model.releaseFromRead();
            }
        }
        return null;
    }

	private static String getELText(IStructuredDocumentContext context,
			int pos, IStructuredDocumentRegion documentRegion) {
		if (documentRegion!=null)
        {
            // The node's start region may end before the caret, for example when the node spans
            // several regions, so the walk advances region by region until one reaches the caret
            // position.
            while (documentRegion.getEndOffset()<context.getDocumentPosition()) {
            	documentRegion=documentRegion.getNext();
            }
            ITextRegion textRegion = documentRegion.getRegionAtCharacterOffset(pos);
            if (textRegion!=null) {
                String text = documentRegion.getText(textRegion);
                // The caret is converted to an offset relative to the text region so the string
                // search below works on local indexes.
                int cursor = pos - documentRegion.getStartOffset(textRegion);
                return getELText(text, cursor);
            }
        }
		return null;
	}

	// Returns the text between the last unclosed "#{" or "${" and the cursor, or null if the cursor is not inside an EL expression
	private static String getELText(String text, int cursor) {
		// For text "#{bean.na" with cursor 9: closing is -1 and opening is 0, so the result is
		// "bean.na". For "#{a} x" with cursor 6: closing is 3, which is not before opening 0, so
		// the expression is already closed and null is returned.
		int closing = text.lastIndexOf('}', cursor-1);
		int opening = Math.max(text.lastIndexOf("#{", cursor-1),text.lastIndexOf("${", cursor-1));
		// The final check also rejects a cursor sitting between '#' and '{', where opening+2 would
		// pass the cursor.
		if (opening<0 || cursor<=opening || (closing>=0 && closing>=opening) || opening+2>cursor) {
		    return null;
		}
		return text.substring(opening+2, cursor);
	}

    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    public char[] getCompletionProposalAutoActivationCharacters() {
        // Typing '.' after a bean name, as in "#{bean.", opens the proposal list automatically.
        return new char[] {'.'};
    }

    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    public String getErrorMessage() {
        return null;
    }

    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }

}
