/*
 * Base for validators that compute an IStatus on each validate() call and answer validity, message
 * and code from it. Until validate() has run, isValid is false and getStatus reports an ERROR with
 * the unknown-error code.
 */
package com.privavik.eclipse.code.personal;

import com.privavik.eclipse.core.util.StatusInfo;

import org.eclipse.core.runtime.IStatus;

public abstract class AbstractPersonalValidator 
{
    private IStatus status;

    public boolean isValid()
    {
        if ( status == null || !status.isOK() )
        {
            return false;
        }
        
        return true;
    }
    
    public IStatus getStatus()
    {
        return status != null ? status : new StatusInfo( IStatus.ERROR, "Unknown Error", IResponse.UNKNOWN_ERROR );
    }
    
    public void validate()
    {
        status = internalValidate();
    }

    public String getMessage()
    {
        return getStatus().getMessage();
    }
    
    public int getCode()
    {
        return getStatus().getCode();
    }
    
    protected abstract IStatus internalValidate();
}
