/*
 * Mutable holder of drag limits; each int field starts at -1.
 */
package com.privavik.eclipse.server.ui.editor.preview;

public class DragConstraints
{
    public int min = -1;
    public int max = -1;
    public int width = -1;
    public boolean expandOnHover;
}
