/*
 * Computes folding regions for the JavaScript elements of one Tern file context. Callers feed
 * elements through addElement, which aligns each source range to whole lines and keeps only the
 * longest region starting on each line. finish then drops the first content line when asked and
 * passes every remaining region to the context as a projection annotation. The map from line to
 * region is shared between the two calls, so finish must run after all elements are added.
 */
package com.privavik.eclipse.javascript.tern.bridge.folding;

import com.privavik.eclipse.javascript.tern.JSPlugin;
import com.privavik.eclipse.javascript.tern.bridge.ITernFileContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.core.IMember;
import org.eclipse.wst.jsdt.core.ISourceRange;
import org.eclipse.wst.jsdt.core.ISourceReference;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;
import org.eclipse.wst.jsdt.ui.text.folding.DefaultJavaFoldingStructureProvider;

public class JavaScriptFoldingComputer {

    private static final class ElementRegion {
        private IRegion region;

        private IJavaScriptElement element;

        public ElementRegion(IRegion region, IJavaScriptElement element) {
            this.region = region;
            this.element = element;
        }

        public IJavaScriptElement getElement() {
            return element;
        }

        public IRegion getRegion() {
            return region;
        }

    }

    /**
     * Key is the zero-based document line where the aligned region begins.
     */
    private Map<Integer, ElementRegion> elementRegions = new HashMap<Integer, ElementRegion>();
    
    private IFoldingStructureComputationContext ctx;
    
    private IDocument document;
    
    /**
     * Start of the file's content, used only to find the line skipped when skipFirstLine is true.
     */
    private int baseOffset;

    public JavaScriptFoldingComputer(ITernFileContext context,
            IFoldingStructureComputationContext foldingComputationContext) {
        document = (IDocument) context.getFile().getAdapter(IDocument.class);
        ctx = foldingComputationContext;
        baseOffset = context.getContentOffset();
    }
    
    public void finish() {
        Set<Integer> lines = elementRegions.keySet();

        if (ctx.skipFirstLine()) {
            try {
                // keySet is a view of the map, so removing the line here also drops its region
                // from elementRegions.
                lines.remove(document.getLineOfOffset(baseOffset));
            } catch (BadLocationException e) {
                JSPlugin.getDefault().log(e);
            }
        }

        for (Integer line : lines) {
            ElementRegion element = elementRegions.get(line);
            addProjectionRange(element);
        }
    }

    public void addElement(IJavaScriptElement jsElement) throws BadLocationException {
        IRegion region = createNormalizedRegion(jsElement);
        if (region != null) {
            int line = document.getLineOfOffset(region.getOffset());
            ElementRegion sameLineRegion = elementRegions.get(line);
            // Only the element which has the biggest length of the region
            // will be added
            if (sameLineRegion == null || (sameLineRegion != null && sameLineRegion.getRegion().getLength() < region.getLength())) {
                // Replacement needs a strictly longer region, so when two regions on a line have
                // equal length the one added first stays.
                elementRegions.put(line, new ElementRegion(region, jsElement));
            }
        }
    }

    protected void addProjectionRange(ElementRegion elementRegion) {

        boolean collapse;
        // Starts true so that any element type other than field or method is folded as a comment
        // and is never cast to IMember.
        boolean isComment = true;

        IJavaScriptElement element = elementRegion.getElement();
        switch (element.getElementType()) {
        case IJavaScriptElement.FIELD:
        case IJavaScriptElement.METHOD:
            isComment = false;
            collapse = ctx.collapseMembers();
            break;
        case 104: // comment element
            isComment = true;
        default:
            collapse = false;
            break;
        }
        IRegion region = elementRegion.getRegion();
        Position position = isComment ? createCommentPosition(region) : createMemberPosition(region, (IMember) element);
        ctx.addProjectionRange(new DefaultJavaFoldingStructureProvider.JavaProjectionAnnotation(collapse, element,
                isComment), position);
    }

    protected final IRegion alignRegion(IRegion region) {
        if (region == null)
            return null;
        try {
            int start = document.getLineOfOffset(region.getOffset());
            int end = document.getLineOfOffset(region.getOffset() + region.getLength());
            // Elements that start and end on the same line get no region and therefore no fold.
            if (start >= end)
                return null;

            int offset = document.getLineOffset(start);
            int endOffset;
            // On the last line there is no next line, so the span ends at that line's end instead.
            if (document.getNumberOfLines() > end + 1)
                endOffset = document.getLineOffset(end + 1);
            else
                endOffset = document.getLineOffset(end) + document.getLineLength(end);

            return new Region(offset, endOffset - offset);
        } catch (BadLocationException x) {
        }
        // A bad offset is swallowed and yields null, which makes addElement skip the element.
        return null;

    }

    protected final IRegion computeProjectionRange(ISourceReference reference) {
        try {
            // The element must be an ISourceReference; a model error yields null and the element
            // is skipped.
            ISourceRange range = reference.getSourceRange();
            return new Region(range.getOffset(), range.getLength());
        } catch (JavaScriptModelException e) {
            return null;
        }
    }

    private IRegion createNormalizedRegion(IJavaScriptElement element) {
        IRegion region = computeProjectionRange((ISourceReference) element);
        if (region != null) {
            return alignRegion(region);
        } else {
            return null;
        }
    }

    private Position createMemberPosition(IRegion aligned, IMember member) {
        return new DefaultJavaFoldingStructureProvider.JavaElementPosition(aligned.getOffset(), aligned.getLength(), member);
    }

    private Position createCommentPosition(IRegion aligned) {
        return new DefaultJavaFoldingStructureProvider.CommentPosition(aligned.getOffset(), aligned.getLength());
    }

}
