package com.privavik.eclipse.codetogether.webicons;

/**
 * Symbolic colors used by web icons
 */
public enum IconColor
{
    /**
     * White Color
     */
    white, 
    /**
     * Grey Color
     */
    gray, 
    /**
     * Black Color
     */
    black,
    /**
     * Red Color
     */
    red, 
    /**
     * Brown Color
     */
    brown, 
    /**
     * Green Color
     */
    green, 
    /**
     * Yellow Color
     */
    yellow, 
    /**
     * Orange Color
     */
    orange, 
    /**
     * Blue Color
     */
    blue, 
    /**
     * Magenta Color
     */
    magenta, 
    /**
     * Purple Color
     */
    purple, 
    /**
     * Cyan Color
     */
    cyan, 
    /**
     * Pink Color
     */
    pink,
    /**
     * Disabled item color
     */
    disabled,
    /**
     * Default foreground color
     */
    foreground,
    /**
     * Default background color
     */
    background 
}
