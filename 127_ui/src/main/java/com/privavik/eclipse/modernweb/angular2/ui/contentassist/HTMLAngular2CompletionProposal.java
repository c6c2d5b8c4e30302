/*
 * Represents one Angular template completion in the HTML editor's proposal popup. It boosts the
 * relevance given by the caller according to the completion kind, sorts by display string, and
 * loads the icon and the hover documentation lazily, the documentation from the Angular language
 * endpoint using the project, file and offset saved in the request's CompletionsContext. Applying
 * a proposal inserts its text through the superclass and then records a metric.
 */
package com.privavik.eclipse.modernweb.angular2.ui.contentassist;

import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;
import com.privavik.eclipse.modernweb.angular2.core.language.Completion;
import com.privavik.eclipse.modernweb.angular2.core.language.CompletionKind;
import com.privavik.eclipse.modernweb.angular2.core.language.CompletionKindModifier;
import com.privavik.eclipse.modernweb.angular2.ui.AngularServices;
import com.privavik.eclipse.modernweb.common.core.monitor.AngularMetricsProvider;
import com.privavik.eclipse.typescript.contentassist.IRelevanceCompletionProposal;
import com.privavik.eclipse.typescript.services.language.CompletionEntryDetails;
import com.privavik.eclipse.typescript.text.HTMLTypeScriptPrinter;
import com.privavik.eclipse.typescript.text.HoverControlCreator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension3;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wst.sse.ui.internal.contentassist.CustomCompletionProposal;

public class HTMLAngular2CompletionProposal extends CustomCompletionProposal implements
        ICompletionProposalExtension3, ICompletionProposalExtension5, IRelevanceCompletionProposal {

    private Completion completion;
    private Image image;
    private Object details;
    
    private CompletionsContext context;

    public HTMLAngular2CompletionProposal(String replacementString, int replacementOffset, int replacementLength,
            int cursorPosition, Completion completion, String displayString, String alternateMatch,
            IContextInformation contextInformation, String additionalProposalInfo, int relevance,
            CompletionsContext context) {
        // The image argument is null because getImage supplies and caches it on first request.
        super(replacementString, replacementOffset, replacementLength, cursorPosition, null,
                displayString, alternateMatch, contextInformation, additionalProposalInfo,
                modifyRelevance(relevance, completion.getKind()), true);
        this.completion = completion;
        this.context = context;
    }

    /**
     * Directive properties rank above other kinds: a base relevance of 10 becomes 16 for
     * DIRECTIVE_PROPERTY and 11 for any other kind.
     */
    private static int modifyRelevance(int relevance, CompletionKind kind) {
        if (kind == CompletionKind.DIRECTIVE_PROPERTY) {
            return relevance + 6;
        } else {
            return relevance + 1;
        }
    }

    @Override
    public void apply(IDocument document) {
        super.apply(document);
        AngularMetricsProvider.contentAssistInvoked();
    }

    @Override
    public String getSortString() {
        return getDisplayString();
    }

    @Override
    public Image getImage() {
        // Looked up on first request and cached for the proposal's lifetime.
        if (image == null)
            image = AngularServices.getImage(completion.getKind(), CompletionKindModifier.fromElementName(getDisplayString()));
        return image;
    }

    @Override
    public IInformationControlCreator getInformationControlCreator() {
        return new HoverControlCreator();
    }

    @Override
    public Object getAdditionalProposalInfo(IProgressMonitor monitor) {
        // Fetched only once; a null answer is cached as an empty string so the endpoint is not
        // asked again for this proposal.
        if (details == null) {
            // The query uses the offset where assist was invoked, not where the proposal is later
            // applied.
            CompletionEntryDetails dets = Angular2CorePlugin.getAngular2LanguageEditorEndpoint()
                    .getCompletionEntryDetails(context.getProject(), context.getFile(),
                            context.getInvocationOffset(), completion.getName(), completion.getKind());
            if (dets != null) {
                details = HTMLTypeScriptPrinter.getCompletionEntryDetails(dets);
            } else {
                details = "";
            }
        }
        return details;
    }

    /**
     * Returning null means this proposal offers no prefix-completion text.
     */
    public CharSequence getPrefixCompletionText(IDocument document, int completionOffset) {
        return null;
    }

    public int getPrefixCompletionStart(IDocument document, int completionOffset) {
        return 0;
    }

}
