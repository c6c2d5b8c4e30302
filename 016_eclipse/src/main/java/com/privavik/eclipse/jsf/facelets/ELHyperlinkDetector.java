/*
 * Finds hyperlinks for EL expressions in JSF pages. detectHyperlinks builds a structured-document
 * context at the hovered offset. getELExpression then finds the enclosing "#{...}" or "${...}"
 * text when the file belongs to a project JSFCore knows, and the JSF content-assist parser turns
 * that text into completion proposals. The first proposal whose target is a resolved bean type, a
 * bean property or a bean method becomes a single hyperlink over the expression. Every other
 * outcome, including a BadLocationException, yields null.
 */
package com.privavik.eclipse.jsf.facelets;

import com.privavik.eclipse.jsf.core.JSFCore;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContext;
import org.eclipse.jst.jsf.context.structureddocument.IStructuredDocumentContextFactory;
import org.eclipse.jst.jsf.context.symbol.IBeanInstanceSymbol;
import org.eclipse.jst.jsf.context.symbol.IBeanMethodSymbol;
import org.eclipse.jst.jsf.context.symbol.IBeanPropertySymbol;
import org.eclipse.jst.jsf.context.symbol.IDescribedInDetail;
import org.eclipse.jst.jsf.core.internal.contentassist.el.ContentAssistParser;
import org.eclipse.jst.jsf.core.internal.contentassist.el.ContentAssistStrategy;
import org.eclipse.jst.jsf.core.internal.contentassist.el.DescribedInDetailCompletionProposal;
import org.eclipse.jst.jsf.ui.internal.jspeditor.BeanSuffixHyperlink;
import org.eclipse.jst.jsf.ui.internal.jspeditor.JavaElementHyperlink;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocumentRegion;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;

/**
 * Detects hyperlinks for components of expression language strings.
 */
public class ELHyperlinkDetector extends AbstractHyperlinkDetector {

	/**
	 * Representation of an expression language element
	 */
	private static class ELExpression {
		/**
		 * Expression body without the "#{" or "${" delimiters.
		 */
		public String text;
		/**
		 * Absolute document offset of the first character after the opening delimiter.
		 */
		public int startOffset;
		/**
		 * Absolute document offset of the closing '}' itself, so the span is inclusive.
		 */
		public int endOffset;
		
		public IRegion getRegion() {
			// The length counts both ends, so the region also covers the closing brace. With
			// startOffset 104 and endOffset 107 (body "a.b"), the region is offset 104, length 4.
			return new Region(startOffset, endOffset - startOffset + 1);
		}
	}
	
	/**
	 * Returns an array of hyperlinks based on the specified context.
	 */
	@Override
	public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
		IStructuredDocumentContext context = IStructuredDocumentContextFactory.INSTANCE.getContext(textViewer, region.getOffset());
		try {
			ELExpression expression = getELExpression(context);

			if (expression == null) {
				return null;
			}
			
			// The position given to the parser is derived from the whole expression length, so the
			// strategy is based on the full text rather than the part before the cursor. A null
			// strategy means no link is offered.
			ContentAssistStrategy strategy = ContentAssistParser.getPrefix(expression.text.length() + 1, expression.text);
			if (strategy == null) {
				return null;
			}
			List<ICompletionProposal> proposals = strategy.getProposals(context);
			IHyperlink link = null;

			if (proposals != null) {
				// Scans proposals in order. Only detailed proposals carry a symbol target, and the
				// first non-null link stops the scan, so an unresolved bean type falls through to
				// later proposals.
				for (ICompletionProposal proposal : proposals) {
					if (proposal instanceof DescribedInDetailCompletionProposal) {
						DescribedInDetailCompletionProposal describedProposal = (DescribedInDetailCompletionProposal) proposal;
						IDescribedInDetail target = describedProposal.getTarget();

						if (target != null) {
							if (target instanceof IBeanInstanceSymbol) {
								link = createBeanInstanceLink(expression, (IBeanInstanceSymbol) target);
							} else if (target instanceof IBeanPropertySymbol) {
								link = createBeanPropertyLink(expression, (IBeanPropertySymbol) target);
							} else if (target instanceof IBeanMethodSymbol) {
								link = createMethodLink(expression, (IBeanMethodSymbol) target);
							}
						}						
						
						if (link != null) {
							break;
						}
					}
				}
			}
			
			if (link == null) {
				return null;
			}	
			
			return new IHyperlink[] { link };
		} catch (BadLocationException e) {
			return null;
		}
	}

	
	/**
	 * Parses the expression language from the structured document which is
	 * used to find hyperlinkable offsets.
	 * 
	 * @param context
	 *            the structured document to parse
	 * @return the expression or <code>null</code>
	 * @throws BadLocationException
	 */
	public static ELExpression getELExpression(IStructuredDocumentContext context) throws BadLocationException {
		IDocument structuredDocument = context.getStructuredDocument();
		// The model is taken for read and released in the finally block on every path out of the
		// try, including early returns and exceptions.
		IStructuredModel model = StructuredModelManager.getModelManager().getExistingModelForRead(structuredDocument);
		if (model != null) {
			try {
				String baseLocation = model.getBaseLocation();
				// The model's base location is resolved as a workspace path. A file outside the
				// workspace, or in a project unknown to JSFCore, leads to null.
				IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(baseLocation);
				if (resource != null) {
					IProject project = resource.getProject();
					if (JSFCore.getProject(project.getName()) != null) {
						int pos = context.getDocumentPosition();
						IndexedRegion region = model.getIndexedRegion(pos);
						if (region instanceof IDOMElement) {
							IDOMElement element = (IDOMElement) region;
							IStructuredDocumentRegion documentRegion = element.getStartStructuredDocumentRegion();
							if (documentRegion != null) {
								// The element's start region can end before the cursor, for
								// example when the cursor is in the element body. Later regions
								// are walked until one ends at or after the position.
								while (documentRegion.getEndOffset() < context.getDocumentPosition()) {
									documentRegion = documentRegion.getNext();
								}
								ITextRegion textRegion = documentRegion.getRegionAtCharacterOffset(pos);
								if (textRegion != null) {
									String text = documentRegion.getText(textRegion);
									// Converts the absolute position into an index within the text
									// region. The helper combines it with the region's absolute
									// start to build absolute offsets.
									int cursor = pos - documentRegion.getStartOffset(textRegion);
									return getELExpression(documentRegion.getStartOffset(textRegion), text, cursor);
								}
							}
						}
					}
				}
			} finally {
				model.releaseFromRead();
			}
		}
		return null;
	}

	/**
	 * Pairs the nearest "#{" or "${" before the cursor with the first '}' at or after it; null if
	 * either is missing or a '}' lies between the opening and the cursor. For "x #{a.b} y" with
	 * cursor 5: opening 2, closing 7, text "a.b".
	 */
	private static ELExpression getELExpression(int globalOffset, String text, int cursor) {
		int closing = text.indexOf('}', cursor);
		int opening = Math.max(text.lastIndexOf("#{", cursor-1), text.lastIndexOf("${", cursor-1)); //$NON-NLS-1$ //$NON-NLS-2$
		if( closing == -1 || opening == -1 || text.lastIndexOf('}', cursor-1) > opening ) {
			return null;
		}
		
		ELExpression result = new ELExpression();
		result.startOffset = globalOffset + opening + 2;
		result.endOffset = globalOffset + closing;
		result.text = text.substring(opening+2, closing);
		return result;
    }
	
    private IHyperlink createBeanInstanceLink(ELExpression expression, IBeanInstanceSymbol symbol) {
		// A link is built only when the bean's Java type has been resolved. Otherwise null lets
		// the caller try later proposals.
		if (symbol.isTypeResolved()) {
			IType type = symbol.getJavaTypeDescriptor().getType();
			return new JavaElementHyperlink(expression.getRegion(), type);
		} else {
			return null;
		}
	}

	private IHyperlink createBeanPropertyLink(ELExpression expression, IBeanPropertySymbol symbol) {
		// Property and method symbols both become suffix hyperlinks spanning the whole expression
		// region.
		return new BeanSuffixHyperlink(expression.getRegion(), symbol);
	}

	private IHyperlink createMethodLink(ELExpression expression, IBeanMethodSymbol symbol) {
		return new BeanSuffixHyperlink(expression.getRegion(), symbol);
	}
	
}
