package com.privavik.eclipse.core;

/**
 * Unchecked counterpart of PrivavikCoreException. It keeps its cause in its own field.
 */
public class PrivavikCoreRTException
        extends RuntimeException
    {

    //----------------- Private Variables -----------------------
    
    private Throwable cause;
    
    //----------------- Public Methods -----------------------

    /**
     * Creates exception without message.
     */
    public PrivavikCoreRTException()
        {
        super();
        } //end constructor

    /**
     * @param theMessage  the message
     */
    public PrivavikCoreRTException(String theMessage)
        {
        super(theMessage);
        } //end constructor

    /**
     * Creates exception with specified cause.
     * @param theMessage  the message
     * @param theCause  the cause, or <code>null</code> for empty.
     */
    public PrivavikCoreRTException(String theMessage, Throwable theCause)
        {
        super(theMessage);
        cause = theCause;
        } //end constructor
    
    /**
     * Creates a new exception based on the specified cause.
     * @param theCause  the cause
     */
    public PrivavikCoreRTException(Throwable theCause)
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
        // This is null unless a constructor taking a cause was used.
        return (cause);
        } //end method
    
    } //end class
