/*
 * Describes one styled content block: an identifier, title, message, and bullet and action icons.
 */
package com.privavik.eclipse.webicons.styled;

import com.privavik.eclipse.webicons.IconDefinition;

public interface IStyledBlock {

    String getID();

    String getTitle();

    String getMessage();

    IconDefinition getBulletIcon();

    IconDefinition getActionIcon();

}
