package com.privavik.eclipse.springframework.wizards;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.contentassist.IContentAssistSubjectControl;
import org.eclipse.jface.contentassist.ISubjectControlContentAssistProcessor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Proposes method names of the bean class for a method field of the bean wizards (init, destroy,
 * factory, lookup and replaced methods). setParameters names the class, the modifier flags a
 * method must have (0 for any) and the most parameters it may take.
 */
public class SpringMethodContentAssistProcessor implements ISubjectControlContentAssistProcessor {

    private IType type;
    private int flags;
    private int maxParams = Integer.MAX_VALUE;

    public void setParameters(IType type, int flags, int maxParams) {
        this.type = type;
        this.flags = flags;
        this.maxParams = maxParams;
    }

    /**
     * The names of the methods of the class and its superclasses that have all the flags and at
     * most maxParams parameters, without constructors, in hierarchy order, each once.
     */
    public List<String> getMethodNames() throws JavaModelException {
        final Set<String> names = new LinkedHashSet<String>();
        if (type == null) {
            return new ArrayList<String>();
        }
        final ITypeHierarchy hierarchy = type.newSupertypeHierarchy(null);
        final List<IType> types = new ArrayList<IType>();
        types.add(type);
        for (IType superclass : hierarchy.getAllSuperclasses(type)) {
            types.add(superclass);
        }
        for (IType t : types) {
            for (IMethod method : t.getMethods()) {
                if (!method.isConstructor() && (method.getFlags() & flags) == flags
                        && method.getNumberOfParameters() <= maxParams) {
                    names.add(method.getElementName());
                }
            }
        }
        return new ArrayList<String>(names);
    }

    public ICompletionProposal[] computeCompletionProposals(IContentAssistSubjectControl control, int offset) {
        final String prefix = control.getDocument().get().substring(0, offset);
        final List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
        try {
            for (String name : getMethodNames()) {
                if (name.startsWith(prefix)) {
                    proposals.add(new CompletionProposal(name, 0, offset, name.length()));
                }
            }
        } catch (JavaModelException e) {
            // no proposals when the class cannot be read
        }
        return proposals.toArray(new ICompletionProposal[proposals.size()]);
    }

    public IContextInformation[] computeContextInformation(IContentAssistSubjectControl control, int offset) {
        return null;
    }

    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        return null;
    }

    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    public char[] getCompletionProposalAutoActivationCharacters() {
        return null;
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
