package com.privavik.eclipse.core;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Checked exception that carries an optional cause.
 */
public class PrivavikCoreException
        extends CoreException
        
    {

    //----------------- Private Variables -----------------------
    
    private Throwable cause;

    private Plugin plugin;
    
    //----------------- Public Methods -----------------------

    /**
     * Creates exception with the specified message.
     * @param theMessage  the message
     */
    public PrivavikCoreException(String theMessage)
        {
        super(status(theMessage, null));
        } //end method

    /**
     * Creates exception with specified cause.
     * @param theMessage  the message
     * @param theCause  the cause, or <code>null</code> for empty.
     */
    public PrivavikCoreException(String theMessage, Throwable theCause)
        {
        super(status(theMessage, theCause));
        // The cause lives in this field and is returned by the getCause override below. It is not
        // handed to the superclass.
        cause = theCause;
        } //end constructor
    
    /**
     * Creates exception with a MessageFormat pattern and its arguments ("Missing {0}", "x").
     * @param theMessage  the pattern
     * @param thePlugin  the plug-in that raises it
     * @param theArguments  the values put into the pattern
     */
    public PrivavikCoreException(String theMessage, Plugin thePlugin, String... theArguments)
        {
        this(theMessage, thePlugin, null, (Object[]) theArguments);
        } //end constructor

    /**
     * Creates exception with a MessageFormat pattern, its arguments and a cause.
     * @param theMessage  the pattern
     * @param thePlugin  the plug-in that raises it
     * @param theCause  the cause, or <code>null</code> for empty.
     * @param theArguments  the values put into the pattern
     */
    public PrivavikCoreException(String theMessage, Plugin thePlugin, Throwable theCause, Object... theArguments)
        {
        super(status(MessageFormat.format(theMessage, theArguments), theCause));
        cause = theCause;
        plugin = thePlugin;
        } //end constructor

    /**
     * Creates a new exception that a plug-in raises for the specified cause.
     * @param thePlugin  the plug-in that raises it
     * @param theCause  the cause
     */
    public PrivavikCoreException(Plugin thePlugin, Throwable theCause)
        {
        this(theCause);
        plugin = thePlugin;
        } //end constructor

    /**
     * Creates a new exception for the specified cause.
     * The message used here is the message for the cause.
     * @param theCause  the cause
     */
    public PrivavikCoreException(Throwable theCause)
        {
        // theCause must not be null, since its message is read here.
        super(status(theCause.getMessage(), theCause));
        cause = theCause;
        } //end constructor
    
    //----------------- Over-ridden Public Methods -----------------------

    /**
     * {@inheritDoc}.
     */
    public Throwable getCause()
        {
        return (cause);
        } //end method
    
    /**
     * Creates a new core exception that wraps this
     * exception. Note that this exception is turned
     * into a core exception, not the cause of this exception.
     * @return the equivalent core exception.
     */
    public CoreException asCoreException()
        {
        String pluginID = PrivavikPlugin.PLUGIN_ID;
        // The status always carries the core plugin id, whichever plugin raised the exception. Its
        // error code is 0. Because this exception, not its cause, is attached, the cause stays
        // reachable through getCause.
        CoreException coreException = new CoreException(new Status(
                IStatus.ERROR, 
                pluginID, 
                0,
                getMessage(), 
                this));
        return (coreException);
        } //end method

    private static IStatus status(String theMessage, Throwable theCause)
        {
        return new Status(IStatus.ERROR, PrivavikPlugin.PLUGIN_ID, 0, theMessage, theCause);
        } //end method
    
        /**
     * Writes this exception to the log of the plug-in that raised it, or to standard error when
     * there is none.
     */
    public void log()
        {
        if (plugin != null && plugin.getLog() != null)
            {
            plugin.getLog().log(asCoreException().getStatus());
            }
        else
            {
            printStackTrace();
            }
        } //end method

    } //end class
