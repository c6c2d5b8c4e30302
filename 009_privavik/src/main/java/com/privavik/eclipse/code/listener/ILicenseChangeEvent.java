package com.privavik.eclipse.code.listener;

import com.privavik.eclipse.code.ILicenseValidator;

/**
 * Listeners interested in the license status changes can register to be notified when the
 * personal activation record or personal authentication key is fetched/or fails.
 * The LicenseValidator associated with the current value of the license
 * can be obtained.  Use the type to determine what has occurred, the errorCode if any, can be
 * found with the Status code.
 * 
 */
public interface ILicenseChangeEvent
{
    /**
     * Values returned by getType(). The registry sends LICENSE_CHANGED and the two RECEIVED types
     * with error code 0. The two FAILED types carry the response code passed to the registry.
     */
    public static final int LICENSE_CHANGED = 0;
    public static final int PERSONAL_ACTIVATION_RECORD_RECIEVED = 1;
    public static final int PERSONAL_ACTIVATION_RECORD_FAILED = 2;
    public static final int PERSONAL_AUTHENTICATION_KEY_RECEIVED = 3;
    public static final int PERSONAL_AUTHENTICATION_KEY_FAILED = 4;

    /**
     * @return the current license validator may be in error
     */
    ILicenseValidator getLicenseValidator();
    
    /**
     * @return the type of change
     */
    int getType();
    
    /**
     * @return the error code if type is not change
     */
    int getErrorCode();
}
