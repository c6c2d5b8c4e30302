/*
 * Supplies debug hover controls that show a variable and also highlight the hovered expression in
 * the editor while the control is visible. The highlight is an occurrences-type annotation added
 * over the expression's source region. Input is either an EnhancedVariableHoverInfo, which is
 * split into its region and variable, or any other object, which is passed through unchanged.
 * showSelection and hideSelection share the annotation and model fields: showing stores the
 * annotation it added, and hiding removes that annotation and clears it. The control for the
 * enriched presenter is the same class with resizing turned on.
 */
package com.privavik.eclipse.javascript.debug.ui.hover;

import com.privavik.eclipse.javascript.debug.ui.JSDebugUI;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.jsdt.debug.internal.ui.eval.ExpressionInformationControlCreator;

public class EnhancedExpressionInformationControlCreator extends
        ExpressionInformationControlCreator {

    /**
     * Viewer given to the constructor; its annotation model and document are read each time a
     * control becomes visible.
     */
    private ITextViewer textViewer;

    protected class EnhancedExpressionInformationControl extends
            ExpressionInformationControl {

        /**
         * Set only from an EnhancedVariableHoverInfo input; while it is null, showSelection adds
         * nothing.
         */
        private IRegion varRegion;
        /**
         * Annotation currently added to the editor, and the model it was added to. hideSelection
         * acts only when both are non-null.
         */
        private Annotation annotation;
        private IAnnotationModel model;

        EnhancedExpressionInformationControl(Shell parentShell, boolean resize) {
            super(parentShell, resize);
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.wst.jsdt.debug.internal.ui.eval.ExpressionInformationControlCreator.ExpressionInformationControl#setInput(java.lang.Object)
         */
        @Override
        public void setInput(Object input) {
            // Only the variable goes to the base control; the region is kept here for
            // highlighting.
            if (input instanceof EnhancedVariableHoverInfo) {
                EnhancedVariableHoverInfo info = (EnhancedVariableHoverInfo) input;
                varRegion = info.getRegion();
                super.setInput(info.getVariable());
            } else {
                super.setInput(input);
            }
        }

        @Override
        protected void handleDispose() {
            super.handleDispose();
            // Removes the highlight as part of disposal, so a disposed hover leaves no marker in
            // the editor.
            hideSelection();
        }
        
        @Override
        public void setVisible(boolean visible) {
            // The base visibility change runs first; the highlight then follows the new state.
            super.setVisible(visible);
            if ( visible ) {
                showSelection();
            } else {
                hideSelection();
            }
        }

        private void hideSelection() {
            if (model == null || annotation == null) {
                return;
            }
            model.removeAnnotation(annotation);
            annotation = null;
        }

        private void showSelection() {
            if (varRegion == null)
                return;
            // Only source viewers carry an annotation model, so plain text viewers get no
            // highlight.
            if (!(textViewer instanceof ISourceViewer))
                return;
            model = ((ISourceViewer) textViewer).getAnnotationModel();
            if (model == null) {
                return;
            }
            IDocument document = textViewer.getDocument();
            if (document == null) {
                return;
            }
            try {
                // The annotation text is the hovered source itself, e.g. "a.b.c" for a region
                // covering that expression. A region outside the document throws
                // BadLocationException, which is logged, and nothing is added.
                annotation = new Annotation(
                        "org.eclipse.wst.jsdt.ui.occurrences",false,document.get(varRegion.getOffset(), varRegion.getLength())); //$NON-NLS-1$
                model.addAnnotation(
                        annotation,
                        new Position(varRegion.getOffset(), varRegion
                                .getLength()));
            } catch (BadLocationException e) {
                JSDebugUI.getDefault().log(e);
            }
        }
        
        /**
         * Builds the control for the enriched presenter with resizing on. It shares the outer
         * textViewer, so it highlights the same way.
         */
        public IInformationControlCreator getInformationPresenterControlCreator() {
            return new ExpressionInformationControlCreator() {
                public IInformationControl createInformationControl(Shell parent) {
                    return new EnhancedExpressionInformationControl(parent, true);
                }                
            };
        }
    }

    public EnhancedExpressionInformationControlCreator(ITextViewer viewer) {
        this.textViewer = viewer;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.wst.jsdt.debug.internal.ui.eval.ExpressionInformationControlCreator#createInformationControl(org.eclipse.swt.widgets.Shell)
     */
    @Override
    public IInformationControl createInformationControl(Shell parent) {
        // Hover controls start non-resizable; only the presenter control above resizes.
        return new EnhancedExpressionInformationControl(parent, false);
    }
    
}
