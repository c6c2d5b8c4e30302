/*
 * Reports a license tier; getUserType returns FREE on every call, never PAID.
 */
package com.privavik.eclipse.theming.core.util;

public class LicenseInfoUtil {

	public static enum UserType {
		FREE,
		PAID
	}
	
    /** 
     * @return always {@link UserType#FREE}
     */
    public static UserType getUserType() {
    	return UserType.FREE;
    }
    
}
