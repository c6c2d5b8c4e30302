/*
 * Fetches an encoded activation record from the license server using an authentication key, then
 * decodes it and saves it. Construction runs the whole load. fetchNode sends an authenticated GET,
 * the base class parses code and message, and handleNode either stores the decoded record on
 * success or clears the stored key on terminal license errors. In both of those cases it
 * reschedules the phoning-home job. Every parsed response code is also written to instance
 * preferences, and static helpers expose the resulting status.
 */
package com.privavik.eclipse.code.personal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.privavik.eclipse.code.ActivationCodeDecryptor;
import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.activation.InvalidSystemDataException;
import com.privavik.eclipse.code.activation.PersonalActivationCode;
import com.privavik.eclipse.code.common.util.Base64;
import com.privavik.eclipse.code.common.util.PlatformUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.codec.binary.Hex;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * This class represents an activation record for the remote server.
 * It is fetched using an authentication key.
 * When the activation record is retrieved from the remote server, it is encoded and
 * requires decoding to be usable by the product.
 */
public class PersonalActivationRecord extends AbstractResponse
{
    private final static String ACTIVATION_URL = "https://www.vendor.example/wp-json/codemix/get-activation-record";
    
    final private static String ACTIVATION_RECORD_KEY = "activationRecord";
    
    /**
     * Codes read from the reply's code field. handleNode treats 2 to 5 as terminal and any other
     * failure as retryable. EVAL_ALREADY_USED shares the value 7 with IResponse.UNKNOWN_ERROR.
     */
    public final static int TOKEN_FAIL = 1;
    public final static int NO_LICENSE = 2;
    public final static int NOT_ACTIVE_ACCOUNT = 3;
    public final static int LICENSE_EXPIRED = 4;
    public final static int LICENSE_REVOKED = 5;
    public final static int TOO_MANY_SYSTEMS = 6;
	public static final int EVAL_ALREADY_USED = 7;

    private String encodedValue;

    private String decodedValue;
    
    private String authenticationKey;
    
    /**
     * The constructor performs the network request, so this call blocks for up to the connect and
     * read timeouts.
     */
    public static PersonalActivationRecord fromAuthenticationKey( String authenticationKey )
    {
    	PersonalActivationRecord record = new PersonalActivationRecord( authenticationKey );
    	return record;
    }

    public static IStatus getStatusOfAuthenticationKey()
    {
    	return getStatusOfAuthenticationKey( LicenseUtil.getAuthenticationKey() );
    }

    public static IStatus getStatusOfAuthenticationKey( String authenticationKey )
    {
    	return fromAuthenticationKey( authenticationKey ).getStatus();
    }
    /*
     * Convenience method to get the status.
     */
    public static IStatus getStatusOf( String userName, String password )
    {
    	// The authentication status is not checked. A failed login leaves the key null or empty,
    	// fetchNode then skips the request, and the result is an ERROR with code 7.
    	PersonalAuthentication authentication = PersonalAuthentication.from( userName, password );
    	
    	return getStatusOfAuthenticationKey( authentication.getAuthenticationKey() );
    }

    /*
     * Constructor to fetch a new activation record
     */
    private PersonalActivationRecord( String authenticationKey )
    {
    	// Must be assigned before load(), because fetchNode tests it.
    	this.authenticationKey = authenticationKey;
        load();
    }

    protected JsonNode fetchNode() throws CoreException
    {
		JsonNode node = null;

		// With a null or empty key no request is made and null is returned, so the record keeps
		// code 7 and reports an error.
		if ( !PlatformUtil.isNullOrEmpty( authenticationKey ) )
		{
			HttpURLConnection connection = null;

			try
			{
				try
				{
					URL url = new URL(ACTIVATION_URL);

					IProxyData proxyData = ViperCore.getDefault().getProxyData();
					
					connection = ViperCore.getDefault().createURLConnection( url, proxyData );

					connection.setConnectTimeout( 30 * 1000 ); // 30 secs
					connection.setReadTimeout( 30 * 1000 );
					// Redirects are not followed, so a 3xx reply fails the HTTP_OK check below.
					connection.setInstanceFollowRedirects( false );
					connection.setRequestMethod( "GET" );
					connection.setUseCaches( false );
					// The header uses the key held by LicenseUtil, not the authenticationKey
					// field; the field only decides whether the request is sent at all.
					connection.setRequestProperty( "Authorization", "Bearer " + LicenseUtil.getAuthenticationKey() );
					connection.setRequestProperty( "Core-Basis", LicenseUtil.getSystemUIDBasis() );
					
					connection.connect();
					
					// Any reply other than 200 becomes a CoreException with code -1, which load()
					// keeps as the status.
					if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK )
					{
						throw toCoreException( null, "Server responded with error " + connection.getResponseCode() );
					}
				}
				catch ( IOException e )
				{
					// Only IOExceptions are converted here; the CoreException from the status
					// check is not an IOException and passes straight out.
					ViperCore.getDefault().log( e );
					throw toCoreException( e, "Network error detected" );
				}
				
				try
				{
					ObjectMapper mapper = new ObjectMapper();
					// Reading is kept separate so that malformed JSON is reported as an unexpected
					// response rather than a network error.
					node = mapper.readTree(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				}
				catch ( Exception e )
				{
					ViperCore.getDefault().log( e );
					throw toCoreException( e, "Unexpected server response" );
				}
			}
			finally
			{
				// connection is still null if building the URL or opening the connection failed.
				if ( connection != null )
				{
					connection.disconnect();
				}
			}
		}
	
		return node;
	}

    protected void handleNode( JsonNode node ) throws CoreException
    {
        if ( node != null )
        {
	        // code was filled in by parseNode, which load runs before this method.
	        if ( getCode() == IResponse.SUCCESS )
	        {
	            JsonNode _data = getProperty( ACTIVATION_RECORD_KEY );
	            // A missing activationRecord field gives an empty string, which skips decoding and
	            // storing but still schedules the next check in seven days.
	            encodedValue = _data != null ? _data.asText() : "";	            
	            
	            // Since the code was successful, the next scheduled time will be 7 days from now.
	            PhoningHomeJob.getDefault().refreshAfterSevenDays();
	            
	            if ( !PlatformUtil.isNullOrEmpty( encodedValue ) )
	    	    {
	                decodedValue = decode( encodedValue );
	    	    	store();
	    	    }
	        }
	        else
	        {
	        	// Codes 2 to 5 mean the license itself is unusable; any other code, such as 1, 6
	        	// or 7, only schedules a retry after a random delay.
	        	if (getCode() != NO_LICENSE &&
					getCode() != LICENSE_EXPIRED &&
					getCode() != NOT_ACTIVE_ACCOUNT &&
					getCode() != LICENSE_REVOKED)
	        	{
	        		PhoningHomeJob.getDefault().refreshRandomHours();
	        	}
	        	else
	        	{
	        		// stored code is no longer valid
	        		if (!PlatformUtil.isNullOrEmpty(LicenseUtil.getPersonalActivationKey()))
	        		{
	        			// The instance method forwards this response's code to LicenseUtil with
	        			// the removal.
	        			removeActivationRecord();
	        		}
		        	// check again in 7 days.
	        		PhoningHomeJob.getDefault().refreshAfterSevenDays();
	        	}
	        }

	    	// Written for every parsed response, whether successful or not.
	    	InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code").putInt(
	    		"LAST_ACTIVATION_CODE", getCode());
       }
    }
    
    public String getEncodedValue()
    {
        return encodedValue;
    }
    
    public String getDecodedValue()
    {
        return decodedValue;
    }
    
    /**
     * Base64 text is decoded to bytes, turned into lowercase hex and passed to the decryptor. Null
     * or empty input gives null, and so does a null result from the Base64 decode.
     */
    public static String decode( String encodedValue ) throws CoreException
    {
        if ( encodedValue == null || encodedValue.length() == 0 )
            return null;
        
        String decodedValue = null;
        byte[] bytes = Base64.decode( encodedValue );
        
        if ( bytes != null )
        {
            String hexValue = new String( Hex.encodeHex( bytes ) );
            decodedValue = ActivationCodeDecryptor.decrypt( hexValue );
        }
        
        return decodedValue;
    }
    
    /*
     * save in the preference storage the encoded and decoded activation code
     */
    public void store()
    {
    	// Saves only after a successful reply with a non-empty record. If the decoded value cannot
    	// be parsed, the encoded record is still saved, with a null activation code.
    	if ( isSuccess() && !PlatformUtil.isNullOrEmpty( encodedValue ) )
    	{
    		PersonalActivationCode activationCode = null;
    		try
    		{
    			activationCode = PersonalActivationCode.fromCode( decodedValue );
    		}
    		catch( InvalidSystemDataException e )
    		{
    			// do nothing...
    		}
    		LicenseUtil.saveActivationRecord( encodedValue, activationCode );
    	}
    }

    public void removeActivationRecord()
    {
        removeActivationRecord( getCode() );
    }
    
    /**
     * Remove the stored activation record for the given response code.
    */
    public static void removeActivationRecord( int responseCode )
    {
    	// The static form lets callers clear the record with just a response code, without a
    	// fetched instance.
    	LicenseUtil.removeActivationRecord( responseCode );
    }
}
