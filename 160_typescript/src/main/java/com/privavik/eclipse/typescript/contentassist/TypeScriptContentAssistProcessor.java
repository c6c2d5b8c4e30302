package com.privavik.eclipse.typescript.contentassist;

import com.privavik.eclipse.code.ui.contentassist.PrefixMatcher;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.services.language.CompletionEntry;
import com.privavik.eclipse.typescript.services.language.CompletionInfoEx;
import com.privavik.eclipse.typescript.text.FileLanguageService;
import com.privavik.eclipse.typescript.text.TypeScriptEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.source.SourceViewer;

/**
 * The TypeScript editor's content assist (Ctrl+Space, and after the "contentAssist.autoActivationTriggers"): the language
 * service's completions for the typed prefix, best first. While the service still computes them a waiting proposal shows,
 * and AsyncCompletionProposalsAssistant reopens the popup when they arrive.
 */
public final class TypeScriptContentAssistProcessor implements IContentAssistProcessor, ICompletionListener {

    private final TypeScriptEditor editor;
    private AsyncCompletionProposalsAssistant assistant;

    public TypeScriptContentAssistProcessor(TypeScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        int start = prefixStart(viewer.getDocument(), offset);
        if (!TypeScriptPlugin.isAvailable()) {
            return new ICompletionProposal[] { new LicenseExpiredProposal(offset,
                    TypeScriptPlugin.getDefault().getImageRegistry().get(TypeScriptPlugin.TYPESCRIPT_LOGO),
                    "TypeScript content assist") };
        }
        FileLanguageService service = this.editor.getLanguageService();
        if (service == null) {
            return new ICompletionProposal[] { new EmptyProposal() };
        }
        String prefix;
        try {
            prefix = viewer.getDocument().get(start, offset - start);
        } catch (BadLocationException e) {
            return new ICompletionProposal[0];
        }
        if (this.assistant == null) {
            this.assistant = new AsyncCompletionProposalsAssistant(this.editor, (SourceViewer) viewer);
        }
        this.assistant.updatePosition(offset, prefix);
        CompletionInfoEx completions = this.assistant.getCompletions();
        if (completions == null) {
            return new ICompletionProposal[] { new WaitingForResultsProposal(offset, "Computing proposals...", null) };
        }
        List<ICompletionProposal> proposals = createProposals(completions.getEntries(), prefix, offset, start, service, viewer);
        return proposals.isEmpty() ? new ICompletionProposal[] { new EmptyProposal() }
                : proposals.toArray(new ICompletionProposal[proposals.size()]);
    }

    /** The proposals of the entries that the typed prefix matches, by relevance. */
    static List<ICompletionProposal> createProposals(List<CompletionEntry> entries, String prefix, int offset, int start,
            FileLanguageService service, ITextViewer viewer) {
        PrefixMatcher matcher = new PrefixMatcher(false);
        matcher.updatePattern(prefix);
        List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
        for (CompletionEntry entry : entries) {
            if (matcher.matches(entry.getName())) {
                proposals.add(new TypeScriptCompletionProposal(entry, offset, start, matcher, service, viewer));
            }
        }
        Collections.sort(proposals, RelevanceCompletionProposalsComparator.INSTANCE);
        return proposals;
    }

    /** Where the identifier that ends at the offset starts. */
    static int prefixStart(IDocument document, int offset) {
        int start = offset;
        try {
            while (start > 0 && Character.isJavaIdentifierPart(document.getChar(start - 1))) {
                start--;
            }
        } catch (BadLocationException e) {
            return offset;
        }
        return start;
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        return TypeScriptPlugin.getDefault().getPreferenceStore().getString("contentAssist.autoActivationTriggers")
                .toCharArray();
    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }

    @Override
    public void assistSessionStarted(ContentAssistEvent event) {
    }

    @Override
    public void assistSessionEnded(ContentAssistEvent event) {
        if (this.assistant != null) {
            this.assistant.assistSessionEnded();
        }
    }

    @Override
    public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
    }
}
