/*
 * Turns a text field into the search input of a find/replace bar and sends workbench editing
 * commands to it while it has focus. The constructor creates the field and then installs handlers.
 * These handlers are installed only when the bar has an editor, and only once. The field is
 * registered with the bar's focus service under a string id. A shared expression checks that id
 * against the workbench's focused-control id. Each handler is activated with that expression, so
 * select-all, clipboard, redo, line navigation and backspace act on this field only while it holds
 * focus.
 */
package com.privavik.eclipse.inlinesearch.editor.findreplace;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionInfo;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.swt.IFocusService;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;

public class TextSearchControl
{
    private Text textControl;

    public TextSearchControl( Composite parent, FindReplaceBar findReplaceBar )
    {
        textControl = new Text( parent, SWT.NONE );
        // The field must exist before key bindings are set up. When getEditor returns null, no
        // handler is activated and the field keeps only its native widget behaviour.
        enableKeyBindings( findReplaceBar, findReplaceBar.getEditor() );
    }

    private void enableKeyBindings( FindReplaceBar findReplaceBar, IEditorPart activeEditor )
    {
        if ( activeEditor != null && !textControl.isDisposed() )
        {
            IFocusService focusService = findReplaceBar.getFocusService();
            // The id is the field's hash code as a string. evaluate rebuilds the same string, so
            // the two must come from the same value or no handler would ever match.
            focusService.addFocusTracker( textControl, String.valueOf( textControl.hashCode() ) );

            Expression expression = new Expression()
            {
                @Override
                public void collectExpressionInfo( ExpressionInfo info )
                {
                    // Declaring this variable tells the handler service to evaluate the expression
                    // again whenever the focused control changes.
                    info.addVariableNameAccess( "activeFocusControlId" );
                }

                @Override
                public EvaluationResult evaluate( IEvaluationContext context )
                {
                    // The result is true only while this field is the focused control. At any
                    // other time the editor's own handlers for these commands stay in effect.
                    return EvaluationResult
                        .valueOf( String.valueOf( textControl.hashCode() ).equals( context.getVariable( "activeFocusControlId" ) ) );
                }
            };

            IHandlerService handlerService = findReplaceBar.getHandlerService();

            // select all
            handlerService.activateHandler( IWorkbenchCommandConstants.EDIT_SELECT_ALL, new AbstractHandler()
            {
                public Object execute( ExecutionEvent event )
                {
                    // The selection runs from 0 to the text length, covering the whole text. For
                    // "abc" it is 0..3.
                    textControl.setSelection( new Point( 0, textControl.getText().length() ) );
                    return null;
                }
            }, expression );

            // cut
            handlerService.activateHandler( IWorkbenchCommandConstants.EDIT_CUT, new AbstractHandler()
            {
                public Object execute( ExecutionEvent event )
                {
                    textControl.cut();
                    return null;
                }
            }, expression );

            // copy
            handlerService.activateHandler( IWorkbenchCommandConstants.EDIT_COPY, new AbstractHandler()
            {
                public Object execute( ExecutionEvent event )
                {
                    textControl.copy();
                    return null;
                }
            }, expression );

            // paste
            handlerService.activateHandler( IWorkbenchCommandConstants.EDIT_PASTE, new AbstractHandler()
            {
                public Object execute( ExecutionEvent event )
                {
                    textControl.paste();
                    return null;
                }
            }, expression );

            // redo
            handlerService.activateHandler( IWorkbenchCommandConstants.EDIT_REDO, new AbstractHandler()
            {
                public Object execute( ExecutionEvent event )
                {
                    // the field keeps no edit history, so there is nothing to redo in it
                    return null;
                }
            }, expression );

            // start of line
            handlerService.activateHandler( ITextEditorActionDefinitionIds.LINE_START, new AbstractHandler()
            {
                public Object execute( ExecutionEvent event )
                {
                    // Moves the caret to offset 0, which also clears any selection.
                    textControl.setSelection( 0 );
                    return null;
                }
            }, expression );

            // end of line
            handlerService.activateHandler( ITextEditorActionDefinitionIds.LINE_END, new AbstractHandler()
            {
                public Object execute( ExecutionEvent event )
                {
                    textControl.setSelection( textControl.getText().length() );
                    return null;
                }
            }, expression );

            // select to start of line
            handlerService.activateHandler( ITextEditorActionDefinitionIds.SELECT_LINE_START, new AbstractHandler()
            {
                public Object execute( ExecutionEvent event )
                {
                    // Selects from 0 to the start of the current selection. With the caret at 4
                    // and nothing selected, the selection becomes 0..4.
                    textControl.setSelection( 0, textControl.getSelection().x );
                    return null;
                }
            }, expression );

            // select to end of line
            handlerService.activateHandler( ITextEditorActionDefinitionIds.SELECT_LINE_END, new AbstractHandler()
            {
                public Object execute( ExecutionEvent event )
                {
                    // Selects from the end of the current selection to the end of the text. For
                    // "hello" with the caret at 2, the selection becomes 2..5.
                    textControl.setSelection( textControl.getSelection().y, textControl.getText().length() );
                    return null;
                }
            }, expression );

            // backspace
            handlerService.activateHandler( ITextEditorActionDefinitionIds.DELETE_PREVIOUS, new AbstractHandler()
            {
                public Object execute( ExecutionEvent event )
                {
                    // delete selection or previous character
                    String oldText = textControl.getText();
                    // With an empty field there is nothing to delete, so the command does nothing.
                    if ( oldText == null || oldText.isEmpty() )
                    {
                        return null;
                    }

                    int start = 0;
                    int end = 0;

                    // With a selection, the whole selected range x..y is removed.
                    if ( textControl.getSelectionCount() > 0 )
                    {
                        Point selection = textControl.getSelection();
                        start = selection.x;
                        end = selection.y;
                    }
                    else
                    {
                        // no selection, select previous character to delete
                        Point selection = textControl.getSelection();
                        // Without a selection x equals y, so y is the caret. The range covers the
                        // single character before it: in "abcd" with the caret at 3, start is 2
                        // and end is 3, which deletes 'c'.
                        start = selection.y - 1;
                        end = selection.y;
                    }

                    // caret at the very beginning: nothing to delete
                    if ( start < 0 )
                    {
                        return null;
                    }

                    // build new text
                    StringBuffer buffer = new StringBuffer( oldText );
                    // Continuing the example, removing 2..3 from "abcd" leaves "abd".
                    buffer.replace( start, end, "" );
                    textControl.setText( buffer.toString() );
                    // The caret goes back to where the removed text began, offset 2 in the
                    // example.
                    textControl.setSelection( start );

                    return null;
                }
            }, expression );
        }
    }

    public Text getSearchTextControl()
    {
        return textControl;
    }

}
