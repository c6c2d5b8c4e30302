/*
 * Opens an inspect popup for the text selected in a CodeEditor while debugging. execute wraps the
 * selected text in a CodeInspectExpression bound to the current debug context. showPopupDialog
 * then queues the popup on the UI thread, where getPopupAnchor places it just below the selection
 * in the editor's text widget. The popup opens only when the selected text is non-empty and the
 * debug context is a CodeStackFrame.
 */
package com.privavik.eclipse.code.debug.ui;

import com.privavik.eclipse.code.debug.model.CodeInspectExpression;
import com.privavik.eclipse.code.debug.model.CodeStackFrame;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.ui.DebugPopup;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Shows an inspect popup dialog for code modules
 */
@SuppressWarnings("restriction")
public class CodeInspectHandler extends AbstractHandler {
    
    /**
     * Command id handed to the popup dialog together with the expression.
     */
    private static final String COMMAND_ID = "com.privavik.eclipse.code.debug.ui.commands.Inspect";

    public Object execute(ExecutionEvent event) throws ExecutionException {
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        
        if (selection instanceof TextSelection) {
            TextSelection textSelection = (TextSelection) selection;
            
            // Find the local expression
            String expressionText = textSelection.getText();
            IDebugElement context = getDebugContext();

            // Nothing is inspected without selected text or without a stack frame to evaluate it
            // in; a launch-level context yields a debug target, which is not a stack frame, so it
            // also stops here.
            if (null==expressionText || expressionText.isEmpty() ||
                    !(context instanceof CodeStackFrame))
                return null;
            
            CodeInspectExpression expression = new CodeInspectExpression(expressionText);
            // Binds the expression to the selected stack frame so it is evaluated in that frame's
            // scope.
            expression.setExpressionContext(context);
            
            showPopupDialog(expression, getTextWidget(event));
        }
        return null;
    }

    /**
     * Return the current debug context element
     * @return IDebugElement context or null
     */
    private IDebugElement getDebugContext() {
        IDebugElement context = null;
        // A selected launch is mapped to its debug target; any other kind of context gives null.
        IAdaptable adaptable = DebugUITools.getDebugContext();
        if (adaptable instanceof IDebugElement) {
            context = (IDebugElement) adaptable;
        } else if (adaptable instanceof ILaunch) {
            context = ((ILaunch) adaptable).getDebugTarget();
        }
        return context;
    }
    
    private Point getPopupAnchor(StyledText widget) {
        if (widget != null) {
            Point selection = widget.getSelectionRange();
            // Offset of the selection's middle character: x is the start and y the length, so a
            // selection starting at 10 with length 6 gives 10 + 3 = 13.
            int middleOffset = selection.x + selection.y / 2;
            Point location = widget.getLocationAtOffset(middleOffset);
            location = widget.toDisplay(location);
            
            GC gc = new GC(widget);
            gc.setFont(widget.getFont());
            // One line height, so the anchor sits under the selected text rather than on top of
            // it.
            int offset = gc.getFontMetrics().getHeight();
            
            // The GC holds a native resource and is disposed as soon as the height has been read.
            gc.dispose();
            location.y += offset;
            return location;
        }
        // Without a text widget there is no anchor, and the null is passed on to the popup.
        return null;
    }
    
    private StyledText getTextWidget(ExecutionEvent event) {
        IEditorPart entryEditor = HandlerUtil.getActiveEditor(event);
        
        if (entryEditor instanceof CodeEditor) {
            ITextViewer viewer = ((CodeEditor) entryEditor).getAdapter(ITextViewer.class);
            if (viewer != null) {
                return viewer.getTextWidget();
            }
        }
        return null;
    }
    
    private void showPopupDialog(final IExpression expression, final StyledText widget) {
        // Runs later on the UI thread, so the anchor and dialog are built there and the command
        // returns before the popup opens.
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            public void run() {
                Point anchor = getPopupAnchor(widget);
                DebugPopup dialog = new CodeInspectPopupDialog(
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), anchor, 
                        COMMAND_ID, expression);
                dialog.open();
            }
        });
    }
}
