/*
 * Gives each kind of chat message a small coloured marker: all four constants share one web icon
 * ID and differ only in IconColor. image() creates the size-7 image on first call and keeps it in
 * the constant, so each constant builds at most one image.
 */
package com.privavik.eclipse.code.livechat.ui.views;

import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.swt.graphics.Image;

public enum MessageIcons {

    Control( "comfortaa:character--", IconColor.gray ),
    Command( "comfortaa:character--", IconColor.foreground ),
    UserMessage( "comfortaa:character--", IconColor.blue ),
    AgentMessage( "comfortaa:character--", IconColor.orange );
    
    private String icon;
    private IconColor color;

    private Image image;

    private MessageIcons( String icon, IconColor color ) {
        this.icon = icon;
        this.color = color;
    }

    public Image image() {
        if( image == null ) {
            image = WebIcon.lookupByID( icon, true ).createImage( color, 7 );
        }
        return image;
    }

}
