/*
 * Resolves the dotted property path under the mouse, such as a.b.c, against the current JavaScript
 * stack frame. It hands the matching variable, plus the source span of the whole path, to the
 * hover control. getHoverInfo2 walks backwards from the hovered region to collect identifier
 * regions and reads their names. It looks up the first name among frame locals, then on this, then
 * on the "<global>" variable, and descends one property for each remaining name. The viewer passed
 * in is kept so getHoverControlCreator can give it to the control for highlighting. The
 * string-based hover methods throw UnsupportedOperationException.
 */
package com.privavik.eclipse.javascript.debug.ui.hover;

import com.privavik.eclipse.javascript.debug.ui.JSDebugUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.jsdt.debug.core.model.IJavaScriptStackFrame;
import org.eclipse.wst.jsdt.ui.text.java.hover.IJavaEditorTextHover;

/**
 * This is a full fledged browser-like hover which shows an object tree with
 * values, following property paths such as a.b.c in the current stack frame.
 */
public class JavaScriptDebugHoverDelegate implements IJavaEditorTextHover,
        ITextHoverExtension, ITextHoverExtension2 {

    /**
     * Set by each getHoverInfo2 call and read by getHoverControlCreator; it is null until
     * getHoverInfo2 has run once.
     */
    private ITextViewer textViewer;

    public JavaScriptDebugHoverDelegate() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.wst.jsdt.ui.text.java.hover.IJavaEditorTextHover#setEditor(org.eclipse.ui.IEditorPart)
     */
    public void setEditor(IEditorPart editorPart) {
    }

    public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
        throw new UnsupportedOperationException();
    }

    public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) {
        this.textViewer = textViewer;

        // With no JavaScript frame in the debug context there is nothing to resolve.
        IJavaScriptStackFrame frame = getFrame();
        if (frame == null)
            return null;

        IDocument document = textViewer.getDocument();
        if (document == null)
            return null;

        try {
            // find the corresponding context for the region under the hover
            List<IRegion> propertyPathRegions = getPropertyPathRegions(
                    document, hoverRegion);

            // for each region get the string under the region
            String[] propertyPath = new String[propertyPathRegions.size()];
            {
                // Names are read in path order, left to right, since the region list is already
                // reversed.
                int i = 0;
                for (IRegion region : propertyPathRegions) {
                    String name = document.get(region.getOffset(),
                            region.getLength());
                    propertyPath[i++] = name;
                }
            }

            // Look for the first variable in the path
            IVariable var = findLocalVariable(frame, propertyPath[0]);

            // if no such local variable is found look in 'this'
            if (var == null) {
                // Lookup order is frame locals, then properties of the this object, then
                // properties of the frame variable named "<global>".
                var = findProperty(frame.getThisObject(), propertyPath[0]);
            }

            // if no such property is found look in the global object
            if (var == null) {
                // findProperty accepts null, so a frame without "<global>" just leaves var null.
                var = findProperty(findLocalVariable(frame, "<global>"),
                        propertyPath[0]);
            }

            // Each later name is a property of the previous result. The first miss sets var to
            // null and ends the walk, so for a.b.c with no b nothing is returned.
            for (int i = 1; var != null && i < propertyPath.length; i++) {
                var = findProperty(var, propertyPath[i]);
            }

            if (var != null) {
                // The span runs from the first identifier's start to the last identifier's end,
                // dots and spaces included. For "a . b" at offset 10, first (10,1) and last (14,1)
                // give (10,5).
                IRegion first = propertyPathRegions.get(0);
                IRegion last = propertyPathRegions
                        .get(propertyPathRegions.size() - 1);
                return new EnhancedVariableHoverInfo(var, new Region(first
                        .getOffset(), last.getOffset() - first.getOffset()
                        + last.getLength()));
            }
        } catch (DebugException e) {
            // Debug or document errors produce no hover rather than an error.
            return null;
        } catch (BadLocationException e) {
            return null;
        }
        return null;
    }

    /**
     * Finds a direct child of var's value by exact name; a null variable, a null value or no match
     * returns null.
     */
    private static IVariable findProperty(IVariable var, String name)
            throws DebugException {
        if (var != null) {
            IValue val = var.getValue();
            if (val != null) {
                IVariable[] vars = val.getVariables();
                for (int i = 0; i < vars.length; i++) {
                    if (vars[i].getName().equals(name)) {
                        return vars[i];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects the hovered region and each dot-joined identifier before it, then reverses the list
     * so it runs left to right. The list always holds at least the hovered region.
     */
    private static List<IRegion> getPropertyPathRegions(IDocument document,
            IRegion hoverRegion) throws BadLocationException {
        List<IRegion> path = new ArrayList<IRegion>();
        do {
            path.add(hoverRegion);
        } while ((hoverRegion = findPreviousIdentifier(document, hoverRegion)) != null);
        Collections.reverse(path);
        return path;
    }

    /**
     * Scans left from the region start, skipping whitespace, and needs exactly one dot before an
     * identifier character. A second dot, any other character, or an identifier with no dot before
     * it ends the path. For "a.b" hovered on b, the scan passes the dot and stops on a.
     */
    private static IRegion findPreviousIdentifier(IDocument document,
            IRegion region) throws BadLocationException {
        int end = region.getOffset();
        boolean dotFound = false;
        while (--end >= 0) {
            char ch = document.getChar(end);
            if (ch == '.') {
                if (dotFound) {
                    return null;
                }
                dotFound = true;
                continue;
            } else if (ch == ' ' || ch == '\n' || ch == '\r' || ch == '\t') {
                continue;
            } else if (!Character.isJavaIdentifierPart(ch) || !dotFound) {
                return null;
            }
            break;
        }
        // Reaching the document start without an identifier, as for ".b" at offset 0, ends the
        // path.
        if (end < 0)
            return null;
        int start = end;
        // start stops at the first non-identifier character or at -1, so the identifier runs from
        // start+1 to end. For "ab.c", end is 1 and start reaches -1, giving region (0,2).
        while (--start >= 0) {
            char c = document.getChar(start);
            if (!Character.isJavaIdentifierPart(c)) {
                break;
            }
        }
        return new Region(start + 1, end - start);
    }

    /**
     * Searches only the frame's top-level variables, by exact name; errors are logged and treated
     * as not found.
     */
    private static IVariable findLocalVariable(IJavaScriptStackFrame frame,
            String variableName) {
        if (frame != null) {
            try {
                IVariable[] vars = frame.getVariables();
                for (int i = 0; i < vars.length; i++) {
                    if (vars[i].getName().equals(variableName)) {
                        return vars[i];
                    }
                }
            } catch (DebugException x) {
                JSDebugUI.getDefault().log(x);
            }
        }
        return null;
    }

    /**
     * Returns null when there is no debug context or it does not adapt to a JavaScript frame.
     */
    protected static IJavaScriptStackFrame getFrame() {
        IAdaptable adaptable = DebugUITools.getDebugContext();
        if (adaptable != null) {
            return adaptable
                    .getAdapter(IJavaScriptStackFrame.class);
        }
        return null;
    }

    public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
        throw new UnsupportedOperationException();
    }

    public IInformationControlCreator getHoverControlCreator() {
        // Each call builds a new creator bound to the most recently hovered viewer.
        return new EnhancedExpressionInformationControlCreator(textViewer);
    }

}
