package com.privavik.eclipse.core;

import org.eclipse.core.runtime.CoreException;

/**
 * Core plugin whose getDefault returns the most recently constructed instance. This static is
 * separate from the one PrivavikPlugin keeps.
 */
public class CommonCore extends PrivavikPlugin {

    //----------------- Private Variables -----------------------
    
    private static CommonCore plugin;
    
    //----------------- Public Methods -----------------------

    /**
     * @param theDescriptor  the plugin descriptor
     */
    public CommonCore()
        {
        super();
        // Each construction replaces the shared instance, and getDefault returns null before the
        // first one.
        plugin = this;
        } //end constructor
    
    //----------------- Over-ridden Public Methods -----------------------

    /**
     * @see Plugin#startup()
     */
    public void startup() throws CoreException
        {
        super.startup();
        } //end method
    
    //----------------- Getters/Setters -----------------------
    
    public static CommonCore getDefault()
        {
        return plugin;
        } //end method

    /**
     * Starts this plugin, printing the stack trace of any failure.
     */
    public void earlyStartup()
        {
        try 
            {
            startup();
            } 
        catch (CoreException ex) 
            {
            // A startup failure is printed and swallowed, so earlyStartup never throws.
            ex.printStackTrace();
            } //end catch
        } //end method
    
    } //end class
