/*
 * Template for server replies. load() fetches a JSON tree through the subclass, reads the standard
 * code, message and data.status fields, and then lets the subclass act on the tree. A
 * CoreException from fetching or handling is kept as the response status. Otherwise getStatus
 * derives OK or ERROR from whether code equals SUCCESS. Helpers form-encode request parameters and
 * wrap exceptions in CoreExceptions.
 */
package com.privavik.eclipse.code.personal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.privavik.eclipse.core.util.StatusInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

abstract public class AbstractResponse implements IResponse
{
    final private static String CODE_KEY = "code";
    final private static String MESSAGE_KEY = "message";
    final private static String DATA_KEY = "data";
    final private static String STATUS_KEY = "status";
    
    /**
     * These defaults stay in place until parseNode runs, so a response that never parsed reports
     * code 7 and the unknown message.
     */
    int code = IResponse.UNKNOWN_ERROR;
    
    String message = IResponse.UNKNOWN_ERROR_MESSAGE;
    
    private int serverStatus;
    
    private JsonNode json;
    
    private IStatus status;
    
    protected void load()
    {
    	try
    	{
    		// Cleared first so that a successful reload does not keep an earlier exception status.
    		status = null;
    		json = fetchNode();
    		
            // When fetchNode returns null, both parsing and handling are skipped and code and
            // message keep their current values.
            if ( json != null )
            {
            	// Parsing must come first because subclass handlers branch on getCode().
            	parseNode( json );
            	handleNode( json );
            }
    	}
    	catch ( CoreException e )
    	{
    		// Only the status and message change here; code keeps whatever parseNode set, if it
    		// ran.
    		status = e.getStatus();
    		message = status.getMessage();
    	}
    }
    
    /*
     * First, request the data from whatever source
     */
    abstract protected JsonNode fetchNode() throws CoreException;

    /*
     * Act based on the information
     */
    abstract protected void handleNode( JsonNode node ) throws CoreException;

    /*
     * Parse the object for standard fields
     */
    protected void parseNode( JsonNode node )
    {
        // Reads from the stored json field, not from the node argument; load passes that same
        // tree, so the two match there.
        JsonNode _code_ = getProperty( CODE_KEY );
        code = _code_ != null ? _code_.asInt() : IResponse.UNKNOWN_ERROR;
        
        // message can be an array of strings
        JsonNode message_element = getProperty( MESSAGE_KEY );
        // Array entries are appended to the current message with no separator; for example, the
        // default "Unknown Message" followed by ["a","b"] gives "Unknown Messageab".
        if ( message_element instanceof ArrayNode )
        {
        	// TODO:  append error messages or separate on lines????
            for ( JsonNode message_field : (ArrayNode)message_element )
            {
                message += message_field.textValue();
            }
        }
        else
        {
            message = message_element != null ? message_element.asText() : IResponse.UNKNOWN_ERROR_MESSAGE;
        }
        
        JsonNode data = getProperty( DATA_KEY );
        if ( data != null )
        {
        	JsonNode server_status = getProperty( STATUS_KEY, data );
        	// intValue yields 0 for a non-numeric node, and serverStatus stays 0 when the reply
        	// has no data object.
        	serverStatus = server_status != null ? server_status.intValue() : -1;
        }
    }

    /*
     * Get properties from the data
     */
    public JsonNode getProperty( String key, JsonNode _json )
    {
        // has() confirms the key exists, so path never returns a missing node here; an explicit
        // JSON null still comes back as a null node.
        if ( _json == null || !_json.has( key ) )
            return null;
        
        return _json.path( key );
    }
    
    public JsonNode getProperty( String key )
    {
        return getProperty( key, json );
    }
    
    public int getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }
    
    /**
     * The status reported in the data of the server response.
     * 
     * @return the server status, -1 if the data has no status, or 0 if the response has no data
     */
    public int getServerStatus()
    {
        return serverStatus;
    }

    public boolean isSuccess()
    {
        if ( code == IResponse.SUCCESS ) 
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Joins entries as key=value pairs separated by '&', URL-encoding both sides in UTF-8, so
     * {username: "a b"} becomes username=a+b. Pair order follows the map's iteration order, and
     * every value must be non-null for URLEncoder.
     */
    protected byte[] encodeForm( Map<String, String> params ) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for ( Map.Entry<String, String> entry : params.entrySet() )
        {
            if ( first )
                first = false;
            else
                result.append( "&" );

            result.append( URLEncoder.encode( entry.getKey(), "UTF-8" ) );
            result.append( "=" );
            result.append( URLEncoder.encode( entry.getValue(), "UTF-8" ) );
        }

        return result.toString().getBytes( "UTF-8" );
    }
    
    /*
     * Return the status of the operation
     */
    public IStatus getStatus()
    {
    	if ( status != null )
    	{
    		return status;
    	}
    	
        // With no stored exception status, the result is OK when code is 0 and ERROR otherwise,
        // carrying the parsed message and code.
        return new StatusInfo( isSuccess() ? IStatus.OK : IStatus.ERROR, message, getCode() );
    }

    protected CoreException toCoreException( Exception e, String message )
    {
		// Appends the exception's simple class name and its message. For example, "Network error
		// detected" with an UnknownHostException "h" becomes "Network error detected -
		// UnknownHostException h", and the status code is -1.
		if ( e != null )
		{
			message += " - " + e.getClass().getSimpleName();
			if ( e.getMessage() != null )
			{
				message += " " + e.getMessage();
			}
		}
		return new CoreException( new Status( IStatus.ERROR, "com.privavik.eclipse.code", -1, message, e ) );
    }
}
