package com.privavik.eclipse.code.personal;

import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.activation.InvalidSystemDataException;
import com.privavik.eclipse.code.activation.PersonalActivationCode;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.core.util.StatusInfo;

import java.util.Date;

import org.eclipse.core.runtime.IStatus;

/**
 * This class is used to validate a personal activation key by using the encrypted code
 * or a PersonalActivationCode object.
 *  
 */
public class PersonalActivationValidator extends AbstractPersonalValidator 
{
    /**
     * Local validation codes, 101 to 105, kept apart from the server response codes 0 to 7 used by
     * the response classes.
     */
    public final static int ACT_VALIDATE_DATA_ERROR = 101;
    public final static int ACT_VALIDATE_LICENSEMATCH_ERROR = 102;
    public final static int ACT_VALIDATE_SYSTEMID_ERROR = 103;
    public final static int ACT_VALIDATE_EXPIRED_ERROR = 104;
    public final static int ACT_VALIDATE_EXPIRING_SOON_WARNING = 105;
    
    private PersonalActivationCode activationCode;
    private boolean decodeFailed;
    private boolean validForSystemId;
    
    /**
     * Fetch the activation record from the server using the authentication key.
     */
    public static PersonalActivationValidator fromAuthenticationKey( String authenticationKey )
    {
    	// Performs a network request. If the fetch fails, the decoded value is null and the
    	// validator reports ACT_VALIDATE_DATA_ERROR.
    	PersonalActivationRecord activationRecord = PersonalActivationRecord.fromAuthenticationKey( authenticationKey );
    	return fromActivationRecord( activationRecord );
    }

    /*
     * Sourced using the decoded value of the activation record
     */
    public static PersonalActivationValidator fromActivationRecord( PersonalActivationRecord activationRecord )
    {
    	return fromActivationString( activationRecord.getDecodedValue() );
    }
    
    /*
     * Sourced using the key string
     */
    public static PersonalActivationValidator fromActivationString( String activationKey )
    {
    	PersonalActivationCode activationCode = null;
        // A null, empty or unparseable key leaves the code null, which validates to
        // ACT_VALIDATE_DATA_ERROR.
        if ( !PlatformUtil.isNullOrEmpty( activationKey ) )
        {
	        try
			{
				activationCode = PersonalActivationCode.fromCode( activationKey );
			}
			catch( InvalidSystemDataException e )
			{
				// activation code failed
			}
        }

    	return new PersonalActivationValidator( activationCode );
    }

    public static PersonalActivationValidator fromActivationString()
    {
    	return fromActivationString( LicenseUtil.getPersonalActivationKey() );
    }

    /*
     * Return an instance that is sourced from the input activation code
     */
    public static PersonalActivationValidator fromActivationCode( PersonalActivationCode code )
    {
    	return new PersonalActivationValidator( code );
    }
    
    /**
     * Get the activation status from the user name and password
     * 
     * @param username username
     * @param password password
     * @return status
     */
    public static IStatus getStatusOf( String username, String password )
    {
    	PersonalAuthentication authentication = PersonalAuthentication.from( username, password );
    	IStatus status = authentication.getStatus();
    	// Only a successful authentication goes on to the key checks. Otherwise the authentication
    	// status is returned as it is.
    	if ( status.isOK() )
    	{
    		// authentication worked, so get more information using the authentication key
    		status = getStatusOfAuthenticationKey( authentication.getAuthenticationKey() );
    	}
    	else
    	{
    		// some problem with authentication
    	}
    	return status;
    }
    
    /**
     * Get the status from the authentication key
     * 
     * @param authenticationKey authentication key
     * @return status
     */
    public static IStatus getStatusOfAuthenticationKey( String authenticationKey )
    {
    	// Three stages, each run only if the previous one returned OK: check the key, fetch the
    	// record, then decode and validate it. The first non-OK status is returned. The last two
    	// stages each fetch the record from the server.
    	IStatus status = PersonalAuthenticationValidator.getStatusOfAuthenticationKey( authenticationKey );
    	
    	if ( status.isOK() )
    	{
    		// key was validated, fetch the activation
    		status = PersonalActivationRecord.getStatusOfAuthenticationKey( authenticationKey );
        	
        	if ( status.isOK() )
        	{
        		status = fromAuthenticationKey( authenticationKey ).getStatus();
        	}
    	}

    	return status;
    }

    /**
     * Get the status, fetch the data from server using the stored authentication key.
     * 
     * @return the current status of the activation code
     */
    public static IStatus getStatusOfAuthenticationKey()
    {
    	return getStatusOfAuthenticationKey( LicenseUtil.getAuthenticationKey() );
    }
    
    /*
     * Validate using the decoded value of the activation record
     */
    public static IStatus getStatusOfActivationRecord( PersonalActivationRecord activationRecord )
    {
    	return fromActivationRecord( activationRecord ).getStatus();
    }
    
    /*
     * Validate using the key string
     */
    public static IStatus getStatusOfActivationString( String activationKey )
    {
    	return fromActivationString( activationKey ).getStatus();
    }

    public static IStatus getStatusOfActivationString()
    {
    	return fromActivationString().getStatus();
    }
    
    /*
     * Validate using the input activation code
     */
    public static IStatus getStatusOfActivationCode( PersonalActivationCode code )
    {
    	return fromActivationCode( code ).getStatus();
    }
    
    /*
     * Constructor
     */
    private PersonalActivationValidator( PersonalActivationCode code )
    {
    	// The code must be set before initialize(), and initialize() must run before validate(),
    	// because internalValidate reads decodeFailed and validForSystemId.
    	this.activationCode = code;
    	initialize();
    	validate();
    }

    protected void initialize()
    {
        if ( activationCode == null )
        {
            decodeFailed = true;
        }
        
        if ( !isDecodeFailed() )
        {
            // Only a decoded code is compared. A code issued for another system UID fails with
            // ACT_VALIDATE_SYSTEMID_ERROR.
            validForSystemId = LicenseUtil.getSystemUID().equals( activationCode.getSystemUID() );
        }
    }
    
    public PersonalActivationCode getActivationCode()
    {
        return activationCode;
    }

    /*
     * Test if we are able to decode the encoded value to a valid value
     */
    public boolean isDecodeFailed()
    {
        return decodeFailed;
    }

    /*
     * Test if the activation code has expired
     */
    public boolean isExpired()
    {
        // Call only when isDecodeFailed() is false, since activationCode is null otherwise. The
        // same holds for getExpirationDate and expiringSoon.
        return activationCode.isExpired();
    }

    /*
     * Test if the activation code is valid for this system id
     */
    public boolean isValidForSystemId()
    {
        return validForSystemId;
    }
    
    /*
     * Get the activation expiration date
     */
    public Date getExpirationDate()
    {
        return activationCode.getExpirationDate();
    }
    
public boolean expiringSoon() 
    {
    	Date expirationDate = getExpirationDate();
    
    	return ViperCore.getDefault().expiringSoon( expirationDate);
	}
		 
    @Override
    public IStatus internalValidate()
    {
        // Order matters. Decode failure is tested first because the later checks dereference the
        // code. Expiry takes precedence over a system mismatch, and the expiring-soon warning is
        // given only when no error applies.
        if ( isDecodeFailed() )
        {
            return new StatusInfo( IStatus.ERROR, "Invalid activation code. Unable to decode it", ACT_VALIDATE_DATA_ERROR );
        }
        else if ( isExpired() )
        {
            return new StatusInfo( IStatus.ERROR, "Your activation code was expired on " + ViperCore.getDefault().dateToDisplay( getExpirationDate() ), ACT_VALIDATE_EXPIRED_ERROR );
        }
        else if ( !isValidForSystemId() )
        {
            return new StatusInfo( IStatus.ERROR, "Your activation code invalid for this system", ACT_VALIDATE_SYSTEMID_ERROR );
        }
        else if(expiringSoon())
		{
        	//Code expiring soon - display this warning.
	    	return new StatusInfo( IStatus.WARNING, "Your License is going to expire in seven days " + ViperCore.getDefault().dateToDisplay( getExpirationDate() ), ACT_VALIDATE_EXPIRING_SOON_WARNING );
		}

        return new StatusInfo( IStatus.OK, "Personal license, expiring on " + ViperCore.getDefault().dateToDisplay( getExpirationDate() ) + " retrieved." );            
    }
}
