/*
 * Exchanges a user name, password and system UID for an authentication token. Construction runs
 * the base class load. fetchNode POSTs the form-encoded credentials, plus a trial start date when
 * a first-usage date is known, and parses the JSON reply. handleNode then saves the credentials
 * and token on success, or removes the stored token for any other code. getAuthenticationKey is
 * non-null only after a successful reply has been handled.
 */
package com.privavik.eclipse.code.personal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.common.util.PlatformUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * This class requests an authentication token from the server
 * using a user name and password.
 *  
 */
public class PersonalAuthentication extends AbstractResponse
{
    private final static String TOKEN_URL = "https://www.vendor.example/wp-json/codemix/token";

    final public static String PARAM_USER_NAME = "username";
    
    final public static String PARAM_PASSWORD = "password";

	final private static String SYSTEM_UID_KEY = "systemUid";
	final private static String CODEMIX_KEY = "codemix";
	final private static String TRIAL_START_DATE_KEY = "trialStartDate";
	final private static String TOKEN_KEY = "token";

    /**
     * These token-request codes overlap in value with PersonalActivationRecord's codes, so a code
     * must be read against the request that produced it.
     */
    public final static int EMPTY_SYS_ID_OR_INVALID = 1;
    public final static int INCORRECT_PASSWORD = 2;
    public final static int NO_ACCOUNT_FOUND = 3;
    public final static int SIGN_OUT = 4;

    /*
     * The string used for authentication.
     */
    private String authenticationKey;

    /*
     * The user name
     */
    private String username;

    /*
     * The password
     */
    private String password;
    
    /*
     * The system UID associated with the account
     */
    private String systemUid;
    
    /*
     * Constructors
     */
    static public PersonalAuthentication from( String username, String password )
    {
        // Takes the system UID from LicenseUtil; the other overload accepts one explicitly.
        return new PersonalAuthentication( username, password, LicenseUtil.getSystemUID() );
    }
    
    
    /*
     * Constructors
     */
    static public PersonalAuthentication from( String username, String password, String systemUID )
    {
        return new PersonalAuthentication( username, password, systemUID );
    }

    
    /*
     * Convenience method to get the status.
     */
    static public IStatus getStatusOf( String username, String password )
    {
    	return from( username, password ).getStatus();
    }
    
    static public IStatus getStatusOf( String username, String password, String systemUID )
    {
    	return from( username, password, systemUID ).getStatus();
    }

    private PersonalAuthentication( String username, String password, String systemUid )
    {
        this.username = username;
        this.password = password;
        this.systemUid = systemUid;
        // The fields are assigned before load(), because fetchNode reads them to build the
        // request.
        load();
    }

    protected JsonNode fetchNode() throws CoreException
    {
		Map<String, String> params = new HashMap<String, String>();
		params.put( PARAM_USER_NAME, username );
		params.put( PARAM_PASSWORD, password );
		params.put( SYSTEM_UID_KEY, systemUid );
		// Every request carries this flag with the fixed value "1".
		params.put( CODEMIX_KEY, "1" );

		// The trial start date is sent only when a first-usage date exists and formats to
		// non-empty text.
		Date firstUsage = ViperCore.getDefault().getFirstUsage( );
		String trialStartDate = null;
		if ( firstUsage != null ) {
			trialStartDate = LicenseUtil.DATE_FORMAT.format( firstUsage );
		}

		if ( !PlatformUtil.isNullOrEmpty( trialStartDate ) )
		{
			params.put( TRIAL_START_DATE_KEY, trialStartDate );
		}

		HttpURLConnection connection = null;
		JsonNode node = null;
    	
		try
		{
			try
			{
				// The body is encoded before any connection is opened. User name, password and
				// system UID must be non-null, because URLEncoder rejects null.
				byte[] output = encodeForm( params );

				URL url = new URL( TOKEN_URL );

				IProxyData proxyData = ViperCore.getDefault().getProxyData();
				
				connection = ViperCore.getDefault().createURLConnection( url, proxyData );

				connection.setConnectTimeout( 30 * 1000 ); // 30 secs
				connection.setReadTimeout( 30 * 1000 );
				// Output must be enabled before getOutputStream is called; the body goes out as a
				// POST with an explicit Content-Length.
				connection.setDoOutput( true );
				connection.setInstanceFollowRedirects( false );
				connection.setRequestMethod( "POST" );
				connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
				connection.setRequestProperty( "charset", "utf-8" );
				connection.setRequestProperty( "Content-Length", String.valueOf( output.length ) );
				connection.setUseCaches( false );

				// Opening the output stream connects implicitly, and getResponseCode waits for the
				// reply, so no explicit connect() is needed.
				OutputStream os = connection.getOutputStream();
				os.write( output );
				os.flush();
				
				// Non-200 replies, including redirects since following is off, become
				// CoreExceptions that load keeps as the status.
				if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK )
				{
					throw toCoreException( null, "Server responded with error " + connection.getResponseCode() );
				}
			}
			catch ( IOException e )
			{
				ViperCore.getDefault().log( e );
				throw toCoreException( e, "Network error detected" );
			}

			try
			{
				ObjectMapper mapper = new ObjectMapper
				();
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
			connection.disconnect();
		}
	
		return node;
	}

    protected void handleNode( JsonNode node )
    {
        if ( node != null )
        {
        	// code was set by parseNode. Any non-zero code, such as a wrong password or an unknown
        	// account, clears the stored token through LicenseUtil.
        	if ( getCode() == IResponse.SUCCESS )
	        {
	            JsonNode _data = getProperty( TOKEN_KEY );
	            // A missing token field gives an empty key, which store then declines to save.
	            authenticationKey = _data != null ? _data.asText() : "";
				//Store the credentials on success for later use
				store();
	        }
        	else
        	{
        		// API call had some kind of error
        		removeToken();
        	}
        }
    }
    
    public String getAuthenticationKey()
    {
        return authenticationKey;
    }
    
    /*
     * save the login credentials and the authentication token
     */
    public void store()
    {
    	// Credentials are saved only together with a non-empty token, so a failed login never
    	// overwrites the stored credentials.
    	if ( isSuccess() && !PlatformUtil.isNullOrEmpty( authenticationKey ) )
    	{
    		// only store the credentials if the user retrieves a token
			ViperCore.getDefault().saveLoginCredentials( username, password );
    		LicenseUtil.saveToken( authenticationKey );
    	}
    }

    public void removeToken()
    {
        removeToken( getCode() );
    }
    
    public static void removeToken( int responseCode )
    {
    	// The response code is passed to LicenseUtil along with the removal.
    	LicenseUtil.removeToken( responseCode );
    }
}
