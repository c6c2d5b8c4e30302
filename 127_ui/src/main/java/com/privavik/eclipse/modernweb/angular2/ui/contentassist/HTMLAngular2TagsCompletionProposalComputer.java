/*
 * Supplies Angular template content assist in HTML editors by reusing the request dispatch of the
 * XML proposal computer. computeCompletionProposals gets the asynchronous assistant for the
 * viewer. If that assistant has results, it stores them in completions and lastContext, then calls
 * the superclass, which invokes the add*Proposals hooks overridden here. Those hooks filter the
 * stored completions by kind and typed prefix and turn each match into an
 * HTMLAngular2CompletionProposal. The hooks depend on completions having been set earlier in the
 * same call. While results are pending, a waiting placeholder is returned instead.
 */
package com.privavik.eclipse.modernweb.angular2.ui.contentassist;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.modernweb.angular2.core.language.Completion;
import com.privavik.eclipse.modernweb.angular2.core.language.CompletionKind;
import com.privavik.eclipse.modernweb.angular2.ui.Angular2UIPlugin;
import com.privavik.eclipse.modernweb.common.core.util.DOMUtils;
import com.privavik.eclipse.typescript.contentassist.LicenseExpiredProposal;
import com.privavik.eclipse.typescript.contentassist.RelevanceCompletionProposalsComparator;
import com.privavik.eclipse.typescript.contentassist.WaitingForResultsProposal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wst.sse.ui.contentassist.CompletionProposalInvocationContext;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMAttr;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.ui.internal.contentassist.ContentAssistRequest;
import org.eclipse.wst.xml.ui.internal.contentassist.DefaultXMLCompletionProposalComputer;
import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;

/**
 * Computes completion proposals for elements and attributes of Angular 2 components.
 */
public class HTMLAngular2TagsCompletionProposalComputer extends DefaultXMLCompletionProposalComputer {
	
	/**
	 * Lazy matching keeps two adjacent interpolations as separate matches, and DOTALL lets one
	 * interpolation span several lines.
	 */
	private static final Pattern EXPR_DELIM_PATTERN = Pattern.compile( "\\{\\{.*?\\}\\}", Pattern.MULTILINE | Pattern.DOTALL );

	private static final Image ANGULAR_LOGO = Angular2UIPlugin.getDefault().getImage( "icons/angular.png" );


	/**
	 * Holds one assistant per viewer, and the weak keys let the entry of a disposed viewer be
	 * dropped without explicit removal.
	 */
	private Map<ITextViewer, AsyncCompletionProposalsAssistant> asyncAssistants = new WeakHashMap<ITextViewer, AsyncCompletionProposalsAssistant>();
	
	/**
	 * Set by computeCompletionProposals before the superclass calls the hooks; while it is null,
	 * every hook returns without adding anything.
	 */
	private List<Completion> completions;
	private CompletionsContext lastContext;
	private AsyncCompletionProposalsAssistant currentAsyncAssistant;

	 @Override
	protected void addAttributeNameProposals( ContentAssistRequest contentAssistRequest,
			CompletionProposalInvocationContext context )
	{
		 if (completions == null)
			 return;
		 // Existing attribute names are compared literally against completion names, so a
		 // completion already present on the element is not offered again. hasValue stops
		 // addAttributeCompletion from appending an empty value when the attribute under the
		 // cursor already has one.
		 IDOMElement el = (IDOMElement) contentAssistRequest.getNode();
		 IDOMAttr attr = DOMUtils.getAttrByRegion(el, contentAssistRequest.getRegion());
		 boolean hasValue = (attr != null && attr.getValueRegionText() != null);
		 NamedNodeMap attrs = el.getAttributes();
		 Set<String> existingAttrs = new HashSet<String>();
		 for (int i=0; i<attrs.getLength(); i++) {
			 Attr a = (Attr) attrs.item(i);
			 existingAttrs.add(a.getName());
		 }
		 for (Completion c : completions) {
			 if (c.getKind() == CompletionKind.HTML_PROPERTY || c.getKind() == CompletionKind.DIRECTIVE_PROPERTY) {
				 if (!existingAttrs.contains(c.getName())) {
					 addAttributeCompletion(contentAssistRequest, 900, c, hasValue);
				 }
			 }
		 }
	}

	private void addAttributeCompletion(ContentAssistRequest contentAssistRequest, int relevance, Completion c, boolean hasValue)
	{
		String replacement = c.getName();
		boolean noAttribute = false;
		// A name starting with % is inserted without the % and never gets an empty value appended.
		if (replacement.startsWith("%")) {
			// weird convention used for no proper attributes
			noAttribute = true;
			replacement = replacement.substring(1);
		}
		boolean match = replacement.toLowerCase().startsWith( contentAssistRequest.getMatchString().toLowerCase() );
		if (!match) {
			// check if filter fits without decorations
			String pureName = replacement;
			// Strips leading brackets so that typing "cl" still matches "(click)"; unlike the
			// first check, this one is case sensitive.
			while (pureName.length() > 0 && (pureName.charAt(0) == '(' || pureName.charAt(0) == '[') ) { 
				pureName = pureName.substring(1);
			}
			match = pureName.startsWith( contentAssistRequest.getMatchString() );
		}
		if (!match)
			return;
		StringBuilder replacementString = new StringBuilder( replacement );
		if (!hasValue  && ! noAttribute)
			replacementString.append( "=\"\"" );
		int cursorPosition;
		if (!noAttribute)
			cursorPosition = getCursorPositionForProposedText( replacement + "=\"\"" );
		else
			cursorPosition = getCursorPositionForProposedText( replacement );
		
		// "[(" must be tested before "[" because it also starts with "[". With the base of 900,
		// "[x]" ranks 903, "[(x)]" 902, "(x)" 901 and a plain name 900.
		if (replacement.startsWith( "[(" )) {
			relevance += 2;
		} else if (replacement.startsWith( "[" )) {
			relevance += 3;
		} else if (replacement.startsWith( "(" )) {
			relevance += 1;
		}
		// The last name argument has every bracket, parenthesis and asterisk removed, so
		// "[(ngModel)]" becomes "ngModel".
		ICompletionProposal proposal = 
				new HTMLAngular2CompletionProposal( replacementString.toString(),
						contentAssistRequest.getReplacementBeginPosition(),
						contentAssistRequest.getReplacementLength(), 
						cursorPosition, 
						c,
						noAttribute ? c.getName().substring( 1 ) : c.getName(), 
						replacement.replaceAll( "[\\(\\)\\[\\]\\*]*", "" ),
						null,
						null, relevance, lastContext );
		contentAssistRequest.addProposal( proposal );
	}

	@Override
	protected void addAttributeValueProposals( ContentAssistRequest contentAssistRequest,
			CompletionProposalInvocationContext context )
	{
		if (completions == null)
			return;
		// Built once and shared by all completions, since it depends only on the request.
		ExpressionContext exprContext = new ExpressionContext(contentAssistRequest); 
		for (Completion c : completions) {
			addExpressionCompletion(contentAssistRequest, 1200, c, exprContext );
		}
	}

	private void addExpressionCompletion(ContentAssistRequest contentAssistRequest, int relevance, Completion c, ExpressionContext exprContext )
	{
		String replacement = c.getName();
		if (!replacement.startsWith( exprContext.getMatchString() )) {
			return;
		}
		// For a METHOD, "()" is appended when parenthesisAhead reports none (a negative value),
		// and the cursor lands between the parentheses: "save" becomes "save()" with the cursor at
		// 5. When a parenthesis is already there, the text is left as it is, "()" only appears in
		// the display, and the cursor goes one past the reported value.
		if (c.getKind() == CompletionKind.ENTITY)
			return;
		int cursorPosition = replacement.length();
		String replacementDisplay = "";
		if (c.getKind() == CompletionKind.METHOD) {
			if (exprContext.parenthesisAhead() < 0) { 
				replacement = replacement + "()";
				cursorPosition++;
			} else {
				replacementDisplay = "()";
				cursorPosition = exprContext.parenthesisAhead() + 1;
			}
		}
		ICompletionProposal proposal = 
				new HTMLAngular2CompletionProposal( replacement, 
						exprContext.getStart(),
						exprContext.getLength(),
						cursorPosition, 
						c,
						replacement + replacementDisplay,
						replacement,
						null, 
						null,
						relevance, 
						lastContext);
		contentAssistRequest.addProposal( proposal );
		
	}
	

	private boolean canAllowComponents( ContentAssistRequest contentAssistRequest )
	{
		String textArea = contentAssistRequest.getDocumentRegion().getText();
		Matcher m = EXPR_DELIM_PATTERN.matcher( textArea );
		// pos is relative to the region text. For "a {{ b }} c" and pos 5, the match spans 2 to 9,
		// so the result is false. At pos 2 the first test fails and pos <= end returns true,
		// because every later match starts beyond this one.
		int pos = contentAssistRequest.getReplacementBeginPosition() - contentAssistRequest.getDocumentRegion().getStartOffset();
		while (m.find()) {
			int start = m.start();
			// no components inside a {{ }} expression
			if (start < pos && pos < m.end())
				return false;
			// matches are ordered, none of the following can contain the position
			if (pos <= m.end()) {
				return true;
			}
		}
		return true;
	}

	@Override
    protected void addTagInsertionProposals( ContentAssistRequest contentAssistRequest, int childPosition,
            CompletionProposalInvocationContext context )
    {
		if (completions == null)
			return;
		// Created only when the first completion that is neither a component nor an element
		// appears.
		ExpressionContext exprContext = null; 
		boolean allowComponents = canAllowComponents( contentAssistRequest ); 
		for (Completion c : completions) {
			// Components become full tags only outside interpolations, kinds other than ELEMENT
			// become expression completions, and ELEMENT completions are skipped.
			if (c.getKind() == CompletionKind.COMPONENT) {
				if (allowComponents)
					addTagNameCompletion(contentAssistRequest, 1200, c, false );
			} else if (c.getKind() != CompletionKind.ELEMENT) {
				if (exprContext == null)
					exprContext = new ExpressionContext(contentAssistRequest); 
				addExpressionCompletion(contentAssistRequest, 1200, c, exprContext );
			}
		}
    }

	@Override
    protected void addTagNameProposals( ContentAssistRequest contentAssistRequest, int childPosition,
            CompletionProposalInvocationContext context )
    {
		if (completions == null)
			return;
		for (Completion c : completions) {
			if (c.getKind() == CompletionKind.COMPONENT) {
				addTagNameCompletion(contentAssistRequest, 1200, c, true );
			}
		}
    }
	
	/**
	 * tagName is true when the request already follows a "<", so no "<" is prepended. When the
	 * region text does not end with ">", a closing tag is added: "my-comp" becomes
	 * "<my-comp></my-comp>".
	 */
	private void addTagNameCompletion(ContentAssistRequest contentAssistRequest, int relevance, Completion c, boolean tagName )
	{
		String replacement = c.getName();
		if (!replacement.startsWith( contentAssistRequest.getMatchString() )) {
			return;
		}
		StringBuilder replacementString = new StringBuilder( replacement );
		String fullText = contentAssistRequest.getDocumentRegion().getFullText();
		if (!tagName) {
			replacementString.insert( 0, '<' );
		}
		if (!fullText.endsWith( ">" )) {
			replacementString.append( "></" ).append( replacement ).append( ">" );
		}
		int cursorPosition = getCursorPositionForProposedText( replacementString.toString() );
		ICompletionProposal proposal = 
				new HTMLAngular2CompletionProposal( replacementString.toString(),
						contentAssistRequest.getReplacementBeginPosition(),
						contentAssistRequest.getReplacementLength(), 
						cursorPosition, 
						c,
						"<" + replacement + ">", 
						replacement,
						null,
						null, relevance, lastContext);
			contentAssistRequest.addProposal( proposal );
	}
	

    
    @Override
    public void sessionEnded() {
		// Tells the assistant of the current viewer that the session is over before the superclass
		// cleanup runs.
		if (currentAsyncAssistant != null)
			currentAsyncAssistant.assistSessionEnded();
    	super.sessionEnded();
    }

	@Override
	public List<?> computeCompletionProposals(
			CompletionProposalInvocationContext context,
			IProgressMonitor monitor) {
		try {
			
			// Skip if the document does not belong to a project
			currentAsyncAssistant = findAsyncAssistant( context );
			// A null assistant means the document belongs to no project, so nothing is offered.
			if (currentAsyncAssistant == null)
				return Collections.emptyList();
			
			// check the license
			boolean valid = vU.BPW__111164asdlkfjw2asl_23( false, false ); 
			// A failed check replaces all results with one proposal, whose action hides the
			// Angular category from the default page.
			if (!valid) {
				List<Object> list = new ArrayList<>();
				list.add( new LicenseExpiredProposal( context.getInvocationOffset(), ANGULAR_LOGO, "Angular Template content assist", ProposalCategorySorter::disableAngularContentAssistInHTML) );
				return list;
			}
			
			// check results and get them if needed
			this.completions = currentAsyncAssistant.getCompletions();
			
			// null means the assistant is still computing, and an empty list means it has finished
			// with nothing to offer. In the empty case the superclass is not called.
			if (completions != null) {
				if (completions.size() > 0) {
					lastContext = currentAsyncAssistant.getLastContext();
					@SuppressWarnings("unchecked")
					List<ICompletionProposal> result = ( List<ICompletionProposal> )super.computeCompletionProposals( context, new NullProgressMonitor() );
					Collections.sort( result, RelevanceCompletionProposalsComparator.INSTANCE_REVERSED );
					return result;
				} else {
					return Collections.emptyList();
				}
			} else {
				return Collections.singletonList( new WaitingForResultsProposal( context.getInvocationOffset(), "Computing Angular Template proposals. Please wait...", ANGULAR_LOGO ) );
			}
		} finally {
			// The finally block runs on every return path, including the early ones.
			vU.UP__MjAxNTA4MTc_19( 1 );
		}
	}

	/**
	 * Get async job that is dedicated to serve its own viewer. If none exist, it is created. 
	 */
	private AsyncCompletionProposalsAssistant findAsyncAssistant(
			CompletionProposalInvocationContext context) {
			
		CompletionsContext asyncContext = new CompletionsContext( context );
		// Without a project no assistant is created or looked up.
		if (asyncContext.getProject() == null)
			return null;
		AsyncCompletionProposalsAssistant job = asyncAssistants.get( context.getViewer() );
		if (job == null) {
			job = new AsyncCompletionProposalsAssistant( context.getViewer(), asyncContext );
			asyncAssistants.put( context.getViewer(), job );
		} else {
			// An existing assistant is kept and only gets the new context, so work already started
			// for that viewer carries over.
			job.updateContext( asyncContext );
		}
		return job;
	}
	

}
