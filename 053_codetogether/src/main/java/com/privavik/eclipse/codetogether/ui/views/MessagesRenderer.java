/*
 * Writes the status messages shown in the view's text pane for each connection state: connecting
 * to the team server, network trouble, hosting, joining, waiting for authorization, reconnecting
 * and offline. Each method takes a fresh builder from the delegate and adds a bold title or plain
 * text, paragraphs and sometimes links. It then calls applyNow and afterwards showStyledText,
 * which brings the text pane forward. Link callbacks act on BackoffManager, TeamManager and
 * IDEClientService, and each Disconnect link ends by drawing the offline message itself.
 */
package com.privavik.eclipse.codetogether.ui.views;

import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.teams.services.BackoffManager;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.utils.StyledTextBuilder;

public class MessagesRenderer {

	/**
	 * Supplies builders, pane switching and command execution; set once by the package-private
	 * constructor.
	 */
	private PresenceViewContentManager delegate;
	
	MessagesRenderer(PresenceViewContentManager delegate) {
		this.delegate = delegate;
	}
	
	public void renderConnectingTeam(){
		StyledTextBuilder builder = delegate.newStyledTextBuilder();
        builder.addBold("Welcome to CodeTogether!");
        builder.addParagraphBreak();
        builder.addText("Establishing connection to the CodeTogether server and registering this IDE.");
        builder.addParagraphBreak();
        builder.addText("Connecting...");
        // In every method applyNow precedes showStyledText, so the new content is written before
        // the text pane is raised.
        builder.applyNow();
        delegate.showStyledText();
	}
	
	public void renderNetworkIssueTeam(){
	    StyledTextBuilder builder = delegate.newStyledTextBuilder();
	    builder.addText("Network issue detected trying to connect to the CodeTogether server. Check network connectivity.");
	    builder.addParagraphBreak();
	    builder.addText("Reconnecting...");
	    builder.addParagraphBreak();
	    // Disconnect resets the backoff, takes the team connection offline, cancels any pending
	    // reconnect and then redraws the offline message at once rather than waiting for another
	    // state update.
	    builder.addLink("Disconnect", () -> {
	        BackoffManager.resetBackoff();
	        TeamManager.getInstance().goOffline();
	        IDEClientService.getInstance().cancelReconnect();
	        renderOffline();
	    });
	    builder.applyNow();
	    delegate.showStyledText();
	}
	
	public void renderConnectingHost(){
        StyledTextBuilder builder = delegate.newStyledTextBuilder();
        builder.addBold("Hosting CodeTogether Session");
        builder.addParagraphBreak();
        builder.addText("Establishing connection to the CodeTogether server and preparing a new session.");
        builder.addParagraphBreak();
        builder.addText("Connecting...");
        builder.applyNow();
        delegate.showStyledText();
	}
	
	/**
	 * A null hostName falls back to a generic title; e.g. hostName "host1" gives the title Joining
	 * host1's Session.
	 */
	public void renderConnectingJoin(String hostName){
        StyledTextBuilder builder = delegate.newStyledTextBuilder();
        if (hostName != null) {
            builder.addBold("Joining " + hostName + "'s Session");
        } else {
            builder.addBold("Joining CodeTogether Session");
        }
        builder.addParagraphBreak();
        builder.addText("Establishing connection to the CodeTogether server and preparing to join the remote session.");
        builder.addParagraphBreak();
        builder.addText("Connecting...");
        builder.applyNow();
        delegate.showStyledText();
	}
	
	public void renderAuthorizing(String hostName){
        StyledTextBuilder builder = delegate.newStyledTextBuilder();
        if (hostName != null) {
            builder.addBold("Joining " + hostName + "'s Session");
        } else {
            builder.addBold("Joining CodeTogether Session");
        }
        builder.addParagraphBreak();
        builder.addText("A request to join the session is being sent to "); //$NON-NLS-1$
        // The name is repeated in the body, with "the host" as the fallback for null.
        builder.addText(hostName != null ? hostName : "the host"); //$NON-NLS-1$
        builder.addText(". The host has up to one minute to authorize."); //$NON-NLS-1$
        builder.addParagraphBreak();
        builder.addText("Waiting authorization..."); //$NON-NLS-1$
        builder.applyNow();
        delegate.showStyledText();
	}
	
	public void renderReconnecting(){
	    StyledTextBuilder builder = delegate.newStyledTextBuilder();
	       builder.addBold("Reconnecting to CodeTogether");
	        builder.addParagraphBreak();
	        builder.addText(
	                "The connection was lost to the CodeTogether backend. Attempts will be made for up to 1 minute to reestablish the session connectivity.");
	        builder.addParagraphBreak();
	        builder.addText("Reconnecting...");
	        builder.addParagraphBreak();
	        // Same Disconnect sequence as in the network issue message, ending in the offline
	        // message.
	        builder.addLink("Disconnect", () -> {
	            BackoffManager.resetBackoff();
	            TeamManager.getInstance().goOffline();
	            IDEClientService.getInstance().cancelReconnect();
	            renderOffline();
	        });
	        builder.applyNow();
	        delegate.showStyledText();	    
	}
	
	public void renderOffline(){
	    StyledTextBuilder builder = delegate.newStyledTextBuilder();
        builder.addBold("CodeTogether Projects Offline");
        builder.addParagraphBreak();
        builder.addText("You have disconnected from the CodeTogether server. You will not have access to active sessions or be available for invitations to CodeTogether.");
        builder.addParagraphBreak();
        // Resets the backoff before asking TeamManager to go online; unlike Disconnect, it draws
        // nothing itself.
        builder.addLink("Reconnect Now", ()->{
            BackoffManager.resetBackoff();
            TeamManager.getInstance().goOnline();
        });
        
        builder.addParagraphBreak();
        builder.addText("If needed, you can still ");
        // Hosting and joining stay reachable offline: one connects the client service, the other
        // runs the join command by id through the delegate.
        builder.addLink("Host a Session", ()->{
            IDEClientService.getInstance().connect();
        });
        builder.addText(" or ");
        builder.addLink("Join by URL", ()->{
            delegate.executeCommand("com.privavik.eclipse.codetogether.join");
        });
        builder.addText(" while disconnected from the Teams server.");
        builder.applyNow();
        delegate.showStyledText();
	}
	
}
