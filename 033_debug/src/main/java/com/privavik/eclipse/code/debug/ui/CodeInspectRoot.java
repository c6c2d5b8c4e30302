package com.privavik.eclipse.code.debug.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.internal.ui.model.elements.ElementContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;

/**
 * Returns the IExpression object for the variable root in a debug tree
 * and treats that as the root
 */
public class CodeInspectRoot extends ElementContentProvider {

    private static CodeInspectRoot instance = null;
    private IExpression expression;
    
    /**
     * Returns the default instance
     * @return CodeInspectRoot
     */
    public static CodeInspectRoot getDefault() {
        // Lazily created shared instance, so the expression set on it is seen by every caller of
        // getDefault().
        if (instance==null) {
            instance = new CodeInspectRoot();
        }
        return instance;
    }
    
    /**
     * Explicitly set the root element
     * @param expression
     */
    public void setExpression(IExpression expression) {
        this.expression = expression;
    }
    
    /**
     * Returns the current root expression
     * @return expression
     */
    public IExpression getExpression() {
        return expression;
    }
    
    @Override
    protected int getChildCount(Object element, IPresentationContext context, IViewerUpdate monitor)
            throws CoreException {
        // The root always has exactly one child, the stored expression, whatever element is asked
        // about.
        return 1;
    }

    @Override
    protected Object[] getChildren(Object parent, int index, int length, IPresentationContext context,
            IViewerUpdate monitor) throws CoreException {
        // Index and length are ignored; if no expression has been set, the single child is null.
        return new Object[] {expression};
    }

    @Override
    protected boolean supportsContextId(String id) {
        // Applies in every presentation context.
        return true;
    }

}
