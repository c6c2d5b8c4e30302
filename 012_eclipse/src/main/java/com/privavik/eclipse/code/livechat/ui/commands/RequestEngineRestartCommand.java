/*
 * Forces an engine restart from the chat link. The link shows "Restarting" while forceRestart runs
 * and offers "Restart Again?" once that call returns.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import com.privavik.eclipse.code.core.engine.EngineService;

import org.eclipse.core.runtime.IProgressMonitor;

public class RequestEngineRestartCommand extends LiveChatCommand {
    
    public RequestEngineRestartCommand() {
        super("Restart Engine", "Restart CodeMix Engine? <a>Restart Now</a>");
    }

    @Override
    public void runOffUIThread(IProgressMonitor monitor) {
        updateLinkText("Restart CodeMix Engine? <a>Restarting</a>");
        EngineService.getEngine().forceRestart();
        updateLinkText("Restart CodeMix Engine? <a>Restart Again?</a>");
    }

    @Override
    public boolean isVisible() {
        return true;
    }

}
