/*
 * Carries a license validator, a change type and an error code to license listeners; all three are
 * set only in the constructor and each getter returns its value unchanged.
 */
package com.privavik.eclipse.code.listener;

import com.privavik.eclipse.code.ILicenseValidator;

public class LicenseChangeEvent implements ILicenseChangeEvent
{
    private ILicenseValidator validator;
    private int type;
    private int errorCode;

    public LicenseChangeEvent(ILicenseValidator validator, int type, int errorCode)
    {
        this.validator = validator;
        this.type = type;
        this.errorCode = errorCode;
    }

    @Override
    public ILicenseValidator getLicenseValidator()
    {
        return validator;
    }

    @Override
    public int getType()
    {
        return type;
    }

    @Override
    public int getErrorCode()
    {
        return errorCode;
    }
}
