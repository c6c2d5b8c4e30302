package com.privavik.eclipse.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Checked exception that carries an optional cause.
 */
public class PrivavikCoreException
        extends Exception
        
    {

    //----------------- Private Variables -----------------------
    
    private Throwable cause;
    
    //----------------- Public Methods -----------------------

    /**
     * Creates exception with the specified message.
     * @param theMessage  the message
     */
    public PrivavikCoreException(String theMessage)
        {
        super(theMessage);
        } //end method

    /**
     * Creates exception with specified cause.
     * @param theMessage  the message
     * @param theCause  the cause, or <code>null</code> for empty.
     */
    public PrivavikCoreException(String theMessage, Throwable theCause)
        {
        super(theMessage);
        // The cause lives in this field and is returned by the getCause override below. It is not
        // handed to the superclass.
        cause = theCause;
        } //end constructor
    
    /**
     * Creates a new exception for the specified cause.
     * The message used here is the message for the cause.
     * @param theCause  the cause
     */
    public PrivavikCoreException(Throwable theCause)
        {
        // theCause must not be null, since its message is read here.
        super(theCause.getMessage());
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
    
    } //end class
