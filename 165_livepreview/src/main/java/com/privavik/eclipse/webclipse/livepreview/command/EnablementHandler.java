/*
 * Toggles live preview for the single server selected in a tree and keeps the command's checked
 * state and tooltip in step with the selection. execute flips the stored flag through
 * EnablementUtil, schedules an enable or disable job when the server is running, then asks the
 * command service to refresh this command's elements. That refresh leads to updateElement, which
 * reads the selection again and redraws the checked state. Both methods get their servers from
 * getServersFromSelection.
 */
package com.privavik.eclipse.webclipse.livepreview.command;

import com.privavik.eclipse.webclipse.livepreview.common.EnablementUtil;
import com.privavik.eclipse.webclipse.livepreview.deploy.DisableLivePreviewJob;
import com.privavik.eclipse.webclipse.livepreview.deploy.EnableLivePreviewJob;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;
import org.eclipse.wst.server.core.IServer;

@SuppressWarnings("restriction")
public class EnablementHandler extends AbstractHandler implements IElementUpdater {

    /**
     * Elements of this command id are refreshed after each toggle, so updateElement redraws their
     * checked state and tooltip.
     */
    private static final String COMMAND_ID = "com.privavik.eclipse.core.ui.enableCodeLive";
    
    /**
     * Looked up when the handler is constructed, so the workbench has to exist at that point.
     */
    private ICommandService cmdService = PlatformUI.getWorkbench().getService(ICommandService.class);
    
    public Object execute ( ExecutionEvent event ) throws ExecutionException
    {
        ISelection selection = HandlerUtil.getCurrentSelection ( event );
        List<IServer> servers = getServersFromSelection ( selection ); 
        // Acts only when exactly one server is selected; zero or several servers leave everything
        // unchanged, and null is returned either way.
        if ( servers.size() == 1 )
        {
            IServer server = servers.get ( 0 );
            // The flag is flipped before the state check, so the isEnabled call below reads the
            // new value: a server that was enabled now reads false and gets the disable job.
            EnablementUtil.setEnabled ( server, !EnablementUtil.isEnabled(server) );
            // A stopped server only has its stored flag changed; no job runs.
            if ( server.getServerState() == IServer.STATE_STARTED )
            {
                if ( !EnablementUtil.isEnabled(server) )
                {
                    new DisableLivePreviewJob(server,true).schedule();
                }
                else
                {
                    new EnableLivePreviewJob(server).schedule();
                }
            }
            cmdService.refreshElements ( COMMAND_ID, null );
        }
        return null;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void updateElement ( UIElement element, Map parameters )
    {
        ISelectionService selService = element.getServiceLocator().getService(ISelectionService.class);
        List<IServer> servers = getServersFromSelection ( selService.getSelection() );
        // False when the selection holds zero or several servers, so the element shows unchecked
        // with the enable tooltip.
        Boolean lpEnabled = servers.size() == 1 && EnablementUtil.isEnabled(servers.get(0));
        element.setChecked ( lpEnabled );
        if ( lpEnabled )
        {
            element.setTooltip ( "Disable CodeLive" );
        }
        else
        {
            element.setTooltip ( "Enable CodeLive" );
        }
    }
    
    private List<IServer> getServersFromSelection (ISelection selection)
    {
        List<IServer> servers = new ArrayList<IServer>();
        // Only tree selections are searched; any other selection type, and any entry that is not
        // an IServer, adds nothing, giving an empty list.
        if ( selection instanceof TreeSelection )
        {
            for ( Object entry : ((TreeSelection)selection).toArray() )
            {
                if ( entry instanceof IServer )
                {
                    servers.add ( (IServer)entry );
                }
            }
            return servers;
        }
        return servers;
    }
}
