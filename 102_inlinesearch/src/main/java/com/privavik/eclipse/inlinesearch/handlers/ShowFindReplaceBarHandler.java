/*
 * Handles the find/replace command by showing an inline find/replace bar in the active text editor
 * when it can, and by running the workbench's standard find/replace command otherwise. execute
 * finds a text editor from the active part. It tries the selected page of a multi-page editor
 * first, then the part itself or its adapter, and asks InlineSearchManager to show the bar there.
 * If inline search is disabled, no text editor is found, or the manager reports failure,
 * runClassicFindReplace hides any inline search and runs the standard command.
 */
package com.privavik.eclipse.inlinesearch.handlers;

import com.privavik.eclipse.inlinesearch.core.InlineSearchManager;
import com.privavik.eclipse.inlinesearch.core.InlineSearchPlugin;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.AbstractTextEditor;

public class ShowFindReplaceBarHandler
    extends AbstractHandler
{

    @Override
    public Object execute( ExecutionEvent event )
        throws ExecutionException
    {
        if ( !InlineSearchManager.isInlineSearchEnabled() )
            return runClassicFindReplace( event );

        // HandlerUtil.getActiveEditorChecked throws ExecutionException when the event carries no
        // active editor.
        IEditorPart part = HandlerUtil.getActiveEditorChecked( event );
        AbstractTextEditor editor = null;
        if ( part != null )
        {
            //first check if this is a multi-page editor
            if ( part instanceof IPageChangeProvider )
            {
                // A multi-page editor is checked for its visible page first, so the bar attaches
                // to the text page the user is looking at.
                Object selectedPage = ((IPageChangeProvider)part).getSelectedPage();
                if ( selectedPage instanceof AbstractTextEditor )
                    editor = (AbstractTextEditor)selectedPage;
            }
            // This covers the case where there is no selected page or the page is not a text
            // editor: the part itself is used, or its adapter.
            if ( editor == null )
                editor = part instanceof AbstractTextEditor ? (AbstractTextEditor)part : part
                    .getAdapter( AbstractTextEditor.class );
        }
        // When showEditorFindReplaceBar returns false, control falls through to the standard
        // command.
        if ( editor != null && InlineSearchManager.getInstance().showEditorFindReplaceBar( editor ) )
            return null;

        return runClassicFindReplace( event );
    }

    private Object runClassicFindReplace( ExecutionEvent event )
        throws ExecutionException
    {
        IEvaluationContext context = (IEvaluationContext)event.getApplicationContext();
        // The handler service is taken from the event's context first. When it is absent, the
        // active editor site's service is used.
        IHandlerService handlerService = (IHandlerService)context.getVariable( IHandlerService.class.getName() );
        if ( handlerService == null )
        { //fall back to the handler service of the active editor

            IEditorPart part = HandlerUtil.getActiveEditorChecked( event );
            handlerService = part != null
                ? part.getSite().getService( IHandlerService.class )
                : null;
        }
        try
        {
            // Any inline search is hidden before the standard command runs.
            InlineSearchManager.getInstance().hideInlineSearch();
            // This is the workbench's standard find/replace command id.
            return handlerService.executeCommand( "org.eclipse.ui.edit.findReplace", null );
        }
        catch ( NotDefinedException | NotHandledException e )
        {
            // An undefined or unhandled command is logged through the plugin. In every case the
            // method returns null.
            InlineSearchPlugin.getDefault().log( e );
        }
        catch ( NotEnabledException e )
        {
            //when find/replace is not enabled, we do nothing.
        }
        return null;
    }

}
