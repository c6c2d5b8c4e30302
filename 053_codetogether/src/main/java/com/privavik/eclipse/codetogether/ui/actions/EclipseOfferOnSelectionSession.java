/*
 * Supplies the offer's link: a short label that expands on hover into a prompt to start a session
 * or to copy its invite URL. A click either starts a connection through IDEClientService, showing
 * progress until a client listener reports the connection and swaps the prompt, or copies the
 * invite URL to the clipboard as plain text. sendInvite builds Slack message blocks from the file
 * name and up to ten selected lines. It then waits for connect() and posts them with SlackSender,
 * showing each stage in the link.
 */
package com.privavik.eclipse.codetogether.ui.actions;

import com.privavik.eclipse.codetogether.services.EclipseEditingService;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.IIDEClientListener;
import com.privavik.eclipse.codetogether.utils.SlackSender;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class EclipseOfferOnSelectionSession extends EclipseOfferOnSelection{
    
    /**
     * Read once at class load from system properties; this CHANNELS hides the superclass array of
     * the same name.
     */
    public static final String[] CHANNELS = System.getProperty("codetogether.slack.channels", "").split(",");
    public static final String DEFAULT_CHANNEL = System.getProperty("codetogether.slack.default.channel", "");

    
    /**
     * The channel that sendInvite posts to; it is private and never reassigned in this class.
     */
    private String currentChannel=DEFAULT_CHANNEL;

    public EclipseOfferOnSelectionSession(){
        super();
               
    }

    /**
     * linkText is the full prompt shown on hover, while the link starts with a short label so the
     * popup is small at first.
     */
    public void setupLinkText(WindowOffer offer) {
        if(IDEClientService.getInstance().isConnected()){
            offer.linkText="CodeTogether: Copy <a>Invite URL</a> to the clipboard...";
        }else{
            offer.linkText="CodeTogether: <a>Start</a> a coding session...";
        }
        offer.link.setText( "CodeTogether..." );
    }

    
    
    /**
     * Each link gets one adapter holding one client listener. A click while disconnected starts
     * connect() and shows progress, and the listener swaps in the copy prompt once connected and
     * then removes itself. A click while connected copies the invite URL.
     */
    public void setupLinkListener(WindowOffer offer ) {
        offer.link.addSelectionListener( new SelectionAdapter() {

            IIDEClientListener listener=new IIDEClientListener() {                
                
                @Override
                public void stateChanged( boolean connected ) {
                    connectionStateChanged( offer, connected );
                }
            };
            
            public void widgetSelected( SelectionEvent e ) {
                IDEClientService.getInstance().addClientListener(listener);
                if(!IDEClientService.getInstance().isConnected()){
                    // The callback may run off the UI thread, so the text goes through updateText.
                    // isConnected is read again because connect() also completes when the
                    // connection fails.
                    IDEClientService.getInstance().connect().thenAccept( v -> {
                        if(!IDEClientService.getInstance().isConnected()){
                            updateText( offer, "CodeTogether: Connection failure." );
                        }
                    });
                    updateText( offer, "CodeTogether: Connecting..." );
                }else{
                    Clipboard cb=new Clipboard( Display.getCurrent() );                    
                    TextTransfer textTransfer = TextTransfer.getInstance();
                    cb.setContents( new Object[]{IDEClientService.getInstance().getInviteURL()}, new Transfer[]{textTransfer} );
                    cb.dispose();
                    updateText( offer, "CodeTogether: Copied to clipboard." );
                }
            }
            
            // Disconnect reports are ignored. On connect, linkText is updated as well, so a later
            // hover shows the new prompt instead of restoring the old one.
            private void connectionStateChanged( WindowOffer offer, boolean connected ) {
                if(connected){
                    offer.linkText="CodeTogether: Ready. Copy <a>Invite URL</a>...";
                    updateText( offer, offer.linkText );
                    IDEClientService.getInstance().removeClientListener(listener);
                }
            }
            
            
        } );
    }

    /**
     * Posts the change to the UI thread, so connect and listener callbacks can call it; the
     * composite is not resized here.
     */
    protected void updateText( WindowOffer offer, String message) {
        Display.getDefault().asyncExec( ()->
            offer.link.setText( message )
        );
        
    }
    
    /**
     * Needs offer.selection and offer.shownIn from a shown offer. It shows a status at once,
     * builds the message, and sends it only after connect() completes.
     */
    public void sendInvite( WindowOffer offer ) {
        
        offer.link.setText( "CodeTogether: "+(IDEClientService.getInstance().isConnected()?"Sending...":"Connecting...") );
        Point size = offer.composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);            
        offer.composite.setSize(size);
        
        
        
        JsonArray blocks = new JsonArray();
        JsonObject section=new JsonObject();
        section.addProperty( "type", "section");
        
        JsonObject text=new JsonObject();
        text.addProperty( "type", "mrkdwn");
        
        ITextSelection selection = offer.selection;
        String lines;
        // ITextSelection line numbers are zero-based and are shown one-based.
        if(selection.getStartLine()==selection.getEndLine()){
            lines="line "+(selection.getStartLine()+1);
        }else{
            lines="lines "+(selection.getStartLine()+1)+"-"+(selection.getEndLine()+1);
        }
        // code stays empty if the document cannot be read, leaving just the file name and line
        // range.
        String code="";
        try{
            int numLines=selection.getEndLine()-selection.getStartLine()+1;
            boolean shorten=numLines>10;
            if(shorten){
                numLines=10;
            }
            ITextViewer viewer=EclipseEditingService.getTextViewer( offer.shownIn );
            
            int offset=viewer.getDocument().getLineOffset( selection.getStartLine() );
            // The length runs to the end of the last included line, so it
            // includes that line's delimiter, if it has one.
            int lastLine=selection.getStartLine()+numLines-1;
            int length=viewer.getDocument().getLineOffset( lastLine )+viewer.getDocument().getLineLength( lastLine )-offset;
            code=" ```";
            code+=viewer.getDocument().get(offset, length);
            if(shorten){
                code+="...```";
            }else{
                code+="```";
            }
        }catch(Exception e){
            code="";
        }
        text.addProperty( "text", "*"+offer.shownIn.getEditorInput().getName()+"* "+lines+code);
        
        section.add( "text", text );
        blocks.add( section);
        
        // A second block holds a single primary button whose url is the invite URL.
        JsonObject actions=new JsonObject();
        actions.addProperty( "type", "actions");
        JsonArray elements=new JsonArray();
        JsonObject button=new JsonObject();
        button.addProperty( "type", "button");
        button.addProperty( "style", "primary");
        button.addProperty( "url", IDEClientService.getInstance().getInviteURL());
        text=new JsonObject();
        text.addProperty( "type", "plain_text");
        text.addProperty( "text", "Drop in and CodeTogether");
        button.add( "text", text);
        
        elements.add(button);
        actions.add( "elements", elements );
        blocks.add( actions );
        
        
        
        // Both follow-up steps return to the UI thread before touching the link and resizing the
        // composite.
        IDEClientService.getInstance().connect().thenAccept(v->
            Display.getDefault().asyncExec( () ->{
             
                // connect() completes without a session when the connect fails or is cancelled;
                // then nothing is sent.
                boolean connected=IDEClientService.getInstance().isConnected();
                offer.link.setText( "CodeTogether: "+(connected?"Sending...":"Connection failure.") );
                Point size1 = offer.composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);            
                offer.composite.setSize(size1);
                if(!connected){
                    return;
                }

                
                // Posts the blocks to currentChannel with a summary naming the file; the boolean
                // result picks the final status text.
                SlackSender.sendTo( 
                    currentChannel,
                    "CodeTogether invite to collaborate on "+offer.shownIn.getEditorInput().getName(), 
                    "CodeTogether",  
                    ":man-raising-hand:", blocks  )
                .thenAccept( success ->
                    Display.getDefault().asyncExec( () -> {
                        offer.link.setText( "CodeTogether: "+(success?"Sent invite.":"Sending failure.") );
                        Point size2 = offer.composite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                        offer.composite.setSize(size2);
                    }));
            }
        ));
    }
    
    
}
