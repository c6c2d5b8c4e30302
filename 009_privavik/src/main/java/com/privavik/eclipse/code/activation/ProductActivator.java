/*
 * Drives product activation through one shared instance. Automatic activation asks a server for an
 * activation code over HTTP. Manual activation opens a browser at a URL that carries the same
 * query parameters. Either path ends with installActivationCode, which validates and stores the
 * code. The singleton's fields hold the state: setup resets the method, code and status,
 * readActivationResponse records the code the server returned, and most steps report through
 * setStatus, so getStatus reflects the latest outcome. installActivationCode works on the stored
 * code, so it must follow a successful doAutoActivation or a call to
 * setManuallyEnteredActivationCode.
 */
package com.privavik.eclipse.code.activation;

import com.privavik.eclipse.code.ActivationValidator;
import com.privavik.eclipse.code.LicenseURLs;
import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.common.PrivavikCoreException;
import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.code.gsdc.GSDCController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.IStatus;

/**
 * Handles auto activation, manual activation and activations stored
 * into the configuration.
 */
public class ProductActivator {
    /**
     * Thirty seconds, applied separately to the connect timeout and to the read timeout in
     * openConnection.
     */
    public static final int NETWORK_TIMEOUT_MILLIS = 30 * 1000;

    /**
     * Expected at index 1 of the server's reply line, between the one-digit result code and the
     * payload.
     */
    private static final char FIELD_SEPARATOR = '|';
    
    /**
     * Stored in activationMethod by setup and also sent to the server as the mode query parameter
     * by createURL.
     */
    public static final int ACT_METHOD_AUTO = 1;
    public static final int ACT_METHOD_MANUAL = 2;
    public static final int ACT_METHOD_DIRECT_ENTRY = 3;

    /**
     * Result codes carried in StatusInfo codes; a server reply code is parsed from one hex digit,
     * so server codes fall in 0 to 15.
     */
    public static final int ACT_RESPONSE_SUCCESS = 0;
    public static final int ACT_NETWORK_CONNECT_ERROR = 1;
    public static final int ACT_NETWORK_DATA_ERROR = 2;
    public static final int ACT_STATE_ERROR = 3;
    public static final int ACT_RESPONSE_COUNTERFIET = 4;
    
    /**
     * Zero after clear, otherwise one of the ACT_METHOD values passed to setup.
     */
    private int activationMethod;
    /**
     * Set only by a successful server reply or by setManuallyEnteredActivationCode, and read by
     * installActivationCode and validateActivationCode.
     */
    private String activationCode;
    /**
     * Starts as OK so isOKStatus is true before any activation runs.
     */
    private IStatus status  = PlatformUtil.getOKStatus();
    
    /**
     * Created eagerly; getDefault hands out this one object, so all callers share the method, code
     * and status fields.
     */
    private static ProductActivator instance = new ProductActivator();
    
    /**
     * Protected so that only subclasses or package code can create another instance, for example
     * to override configureConnection.
     */
    protected ProductActivator () {
    }
    
    public static ProductActivator getDefault() {
        return instance;
    }

    /**
     * Unlike setup, this also zeroes activationMethod, so neither isAutoMethod nor isManualMethod
     * is true afterwards.
     */
    public void clear() {
        this.activationMethod = 0;
        this.activationCode = null;
        this.status = PlatformUtil.getOKStatus();
    }

    /**
     * Called at the start of both activation paths, so a code left over from an earlier attempt
     * cannot be installed by mistake.
     */
    public void setup (int method) {
        this.activationMethod = method;
        this.activationCode = null;
        this.status = PlatformUtil.getOKStatus();        
    }
    
    /**
     * MessageFormat treats single quotes as escapes, so messages passed here must double a literal
     * apostrophe, as the direct-connection log text does.
     */
    protected String formatMessage(String msg) {
        // {0} becomes "Activation", {1} becomes "activation"
        return MessageFormat.format(msg, "Activation", "activation");
    }
    
    /**
     * Returns the status of the last attempt that counts; it is held in a local variable that
     * shadows the field, while readActivationResponse and the error branches also record results
     * through setStatus. With a proxy configured, a failed or exceptional proxy attempt is retried
     * once over a direct connection, and the proxy result is kept unless the direct attempt
     * succeeds.
     */
    public IStatus doAutoActivation(String licenseKey, String systemId) {
    	IStatus status = null;
    	
        boolean fallback = false;
        IProxyData proxyData = null;
        URL url = null;
        
        setup(ACT_METHOD_AUTO);
        
        // Both inputs are checked before any network work, and each failure is reported with
        // ACT_STATE_ERROR.
        if (PlatformUtil.isNullOrEmpty (licenseKey)) {
        	StatusInfo info = new StatusInfo(
        		    IStatus.ERROR,
        		    "No subscription or product code available",
        		    ACT_STATE_ERROR
        		);
            this.setStatus (info);
            return info;
        }
        
        if (PlatformUtil.isNullOrEmpty(systemId)) {
        	StatusInfo info = new StatusInfo(
        		    IStatus.ERROR,
        		    "No system identifier available",
        		    ACT_STATE_ERROR
        		);
            this.setStatus (info);
            return info;
        }
        
        URLConnection connection = null;
        try {
            // GSDCController decides between its own server URL and the default automatic
            // activation URL.
            String url_str = this.resolveActivationURL();
            url_str = createURL (url_str, licenseKey, systemId, ACT_METHOD_AUTO);
            url = new URL (url_str);

            proxyData = ViperCore.getDefault().getProxyData();
            if (proxyData != null) {
                ViperCore.getDefault().log (formatMessage ("Attempting {1} using the configured proxy (" + proxyData.toString() + ") \nwith URL (" + url_str + ")"), 1);
            } else {
                ViperCore.getDefault().log (formatMessage ("Attempting {1} using a direct connection with URL (" + url_str + ")"), 1);
            }

            // readActivationResponse catches its own exceptions, so any exception reaching the
            // catch block comes from building the URL, reading proxy data or opening the
            // connection.
            connection = openConnection(url, proxyData);
            status = this.readActivationResponse (connection);
            if (proxyData != null) {
                if (status.isOK()) {
                    ViperCore.getDefault().log (formatMessage ("{0} successful using the configured proxy."), 1);
                } else {
                    // Setting fallback here stops the catch block from trying a direct connection
                    // a second time if this retry throws.
                    fallback = true;
                    
                    //Just in case the proxy isn't required, we will try a direct connection...
                    ViperCore.getDefault().log (formatMessage ("{0} via the configured proxy failed: " + status.getMessage() + ".\nNow attempting {1} using a direct connection with URL (" + url_str + ")"), 4);                    
                    // If this direct attempt also fails, the proxy attempt's status is still what
                    // gets returned.
                    connection = openConnection(url, null);
                    IStatus newStatus = this.readActivationResponse (connection);
                    if (newStatus.isOK()) {
                        ViperCore.getDefault().log (formatMessage ("{0} successful using a direct connection after failure using the configured proxy."), 1);
                        status = newStatus;
                    }
                }
            }
        } catch (Exception e) {
            // Without a proxy no retry is possible, so a connection failure becomes a WARNING with
            // ACT_NETWORK_CONNECT_ERROR.
            if (proxyData == null) {
                // The doubled apostrophe in "you''re" is MessageFormat quoting and prints as a
                // single apostrophe.
                ViperCore.getDefault().log (formatMessage("Direct {0}: The server at " + url.getAuthority() + " could not be reached using a direct network connection; \n" + e.toString() + " exception occurred.\nIf the server is down or you''re not connected to the SDC network then {1} can occur at a later time. However, if the indicated IP address is incorrect then the server administrator will likely need to reconfigure the license packs so they contain the correct address."), 4);                
                status = new StatusInfo(IStatus.WARNING, formatMessage("Direct {0}: The {1} server at " + url.getAuthority() + " could not be reached using a direct network connection. Please see the error log for more information."), ACT_NETWORK_CONNECT_ERROR);
                setStatus (status);
            } else {
                // Retries directly only when the proxy attempt itself threw and no retry has
                // happened yet; the warning stays the returned status unless the direct attempt
                // succeeds.
                if ((status == null || !status.isOK()) && !fallback) {
                    ViperCore.getDefault().log (formatMessage ("{0} via Proxy: Proxy does not appear to exist or is not configured properly. Will attempt {1} using a direct connection. Proxy data was (" + proxyData.toString() + ")"), e, 2);
                    status = new StatusInfo(IStatus.WARNING, formatMessage ("{0} via Proxy: Proxy does not appear to exist or is not configured properly. Will attempt {1} using a direct connection.  Please see the log for more details."), ACT_NETWORK_CONNECT_ERROR);
                    setStatus (status);
                    try {
                        fallback = true;
                        connection = openConnection(url, null);
                        IStatus newStatus = this.readActivationResponse (connection);
                        if (newStatus.isOK()) {
                            ViperCore.getDefault().log (formatMessage ("{0} successful using a direct connection after failure using the configured proxy."), 1);
                            status = newStatus;
                        }
                    } catch (Exception e2) {
                        ViperCore.getDefault().log (formatMessage ("{0} error using a direct connection after proxy {1} failure"), e2, 4);
                        // This error is returned but not passed to setStatus, so getStatus still
                        // reports the proxy warning set just above.
                        status = new StatusInfo(IStatus.ERROR, formatMessage("{0} error using a direct connection due to " + e2.getMessage() + "."), ACT_NETWORK_CONNECT_ERROR);
                    }
                }
            }
        } 
        
        return status;
    }
        
    /**
     * Only opens a browser; the returned OK means the link opened, not that activation happened.
     * The user's code must later come in through setManuallyEnteredActivationCode.
     */
    public IStatus doManualActivation(String licenseKey, String systemId) {        
        setup (ACT_METHOD_MANUAL);

        IStatus status;
        if (PlatformUtil.isNullOrEmpty (licenseKey)) {
        	StatusInfo info = new StatusInfo(
        		    IStatus.ERROR,
        		    "No subscription or product code available");
            this.setStatus (info);
            return info;
        }
        
        if (PlatformUtil.isNullOrEmpty(systemId)) {
        	StatusInfo info = new StatusInfo(
        		    IStatus.ERROR,
        		    "No system identifier available");
            this.setStatus (info);
            return info;
        }

        String urlStr = LicenseURLs.getManualActivationURL();
        urlStr = ProductActivator.createURL(urlStr, licenseKey, systemId, ACT_METHOD_MANUAL);
        // On failure the message includes the full URL so the user can open it by hand.
        if (PlatformUIUtil.openLink (urlStr)) {
            status = PlatformUtil.getOKStatus();
        } else {
            status = new StatusInfo(
                IStatus.ERROR,
                "Unable to automatically open your web browser. " +
                "\nPlease open your web browser to the following URL:" + 
                "\n\n" + urlStr);
        }
        this.setStatus (status);
        return status;
    }
    
    public static String createURL (String url, String licenseKey, String systemId, int method) {
        String params = 
            "subCode=" + licenseKey +
            "&systemId=" + systemId +
            "&mode=" + method +
            "&version=" + PlatformUtil.getBundle("com.privavik.eclipse.code").getVersion();
        return url + "?" + params;
    }
    
    /**
     * Validation runs first so that a code with a bad signature is never written to the
     * configuration.
     */
    public IStatus installActivationCode() {
        // make sure we got a properly signed response
        IStatus vStatus = this.validateActivationCode();
        if (!vStatus.isOK()) {
            ViperCore.getDefault().log ("Activation Error(" + vStatus.getCode() 
                + " - " + vStatus.getMessage() + "):" + activationCode);
            this.setStatus (vStatus);
            return vStatus;
        }
            
        // store it
        IStatus iStatus = storeActivation (activationCode);        
        // storeActivation returns OK in every branch, so this records OK once validation has
        // passed.
        this.setStatus (iStatus);
        return iStatus;        
    }
    
    /**
     * With GSDCController active, the license code inside the activation code replaces the current
     * one, and licensee, license code and activation code are stored together. Otherwise only the
     * raw activation data is stored.
     */
    private IStatus storeActivation (String actCode) {
        if (GSDCController.getInstance().isActive()) {
            ActivationCode activationCodeObj = null;
                // Kept as the fallback if the activation code cannot be parsed.
                String licenseCode = LicenseUtil.getCurrentLicenseCode();
                try {
                    activationCodeObj = ActivationCode.fromCode(actCode);
                    licenseCode = activationCodeObj.getLicenseCode();
                } catch (InvalidSystemDataException e) {
                    ViperCore.getDefault().log (
                        "GSDC ERROR: Activation data contains no returned code. " 
                        + "Using old license code from configuration file: " + licenseCode);
                }

                LicenseUtil.storeKey(LicenseUtil.getCurrentLicensee(), licenseCode, actCode);
        } else {
            LicenseUtil.storeActivationData(actCode);
        }
        
        return PlatformUtil.getOKStatus();        
    }
    
    public IStatus validateActivationCode() {
        return validateActivationCode (this.activationCode);
    }
    
    /**
     * Checks the code against the license code currently in the configuration, so it depends on
     * that license already being stored.
     */
    public static IStatus validateActivationCode (String actCode) {
        ActivationValidator validator = 
            new ActivationValidator (actCode, LicenseUtil.getCurrentLicenseCode());      
        return validator.validate();
    }
    
    /**
     * ACT_RESPONSE_SUCCESS, ACT_STATE_ERROR and unknown codes all fall to the default case and
     * give an empty string.
     */
    protected String getErrorMessage (int response) {
        String message = null;
        switch (response) {
            case ACT_NETWORK_CONNECT_ERROR:
                message = "Network error - unable to connect to server";
                break;
            case ACT_NETWORK_DATA_ERROR:
                message = "Network error - incomplete data";
                break;
            case ACT_RESPONSE_COUNTERFIET:
                message = "Potential counterfeit subscription code detected. Please contact sales@vendor.example to resolve this matter.";
                break;
            default:
                message = "";
                break;
        }
        return message;
    }

    
    public boolean isAutoMethod () {
        if (activationMethod == ACT_METHOD_AUTO) {
            return true;
        } else {
            return false;
        }
    }
    public boolean isManualMethod () {
        if (activationMethod == ACT_METHOD_MANUAL) {
            return true;
        } else {
            return false;
        }
    }
    
    public IStatus getStatus () {
        return this.status;
    }
    
    void setStatus (IStatus newStatus) {
        this.status = newStatus;
    }
    
    /**
     * Treats a null status as not OK.
     */
    public boolean isOKStatus() {
        return (this.getStatus() != null) ? this.getStatus().isOK() : false;
    }
    
    /**
     * Replaces the stored code but keeps the method and the status, so installActivationCode must
     * follow to validate and store it.
     */
    public void setManuallyEnteredActivationCode (ActivationCode activationCode) {
        this.activationCode = activationCode.getActivationServerResponse();
    }
    
    /**
     * Throws IOException from connection creation or connect. The hook runs before connect because
     * request settings can no longer change once the connection is open.
     */
    public HttpURLConnection openConnection(URL url, IProxyData proxy) throws IOException {
        HttpURLConnection connection = ViperCore.getDefault().createURLConnection(url, proxy);
        int to = NETWORK_TIMEOUT_MILLIS;
        connection.setConnectTimeout(to);
        connection.setReadTimeout(to);
        
        this.configureConnection (connection);
                
        // this is the step that actually sends the request
        connection.connect();
                
        return connection;        
    }

    // hook for subclasses to adjust the connection before it is opened
    protected void configureConnection (HttpURLConnection connection) {
    }

    /**
     * Reads only the first line of the reply and expects "<hex digit>|<payload>". For example,
     * "0|ABC" stores "ABC" as activationCode and returns OK, and "3|text" returns an ERROR whose
     * message is "text" and whose code is 3. Malformed replies and read errors return
     * ACT_NETWORK_CONNECT_ERROR.
     */
    protected IStatus readActivationResponse(URLConnection connection) {
        BufferedReader reader = null;
        IStatus status = null;

        // Reported as ACT_STATE_ERROR without throwing.
        if (connection == null) {
            StatusInfo info = new StatusInfo(
                    IStatus.ERROR,
                    "Assertion error: No connection passed to auto-activate.",
                    ACT_STATE_ERROR);
            this.setStatus (info);
            return info;            
        }
        
        try {
            reader = new BufferedReader(new InputStreamReader(connection
                    .getInputStream()));
            String response = reader.readLine();
            reader.close();
            
            int serverResponseCode = 0;
            String actCode = null;
            int separator = 1;
            // A length of at least 3 ensures a code digit, the separator and at least one payload
            // character; an empty or null reply fails here.
            if (!PlatformUtil.isNullOrEmpty (response) && response.length() >= 3 && response.charAt(separator) == FIELD_SEPARATOR) {
                // got something
                String tmp = response.substring(0, separator);
                // Parsed as hex, so "A|x" gives code 10.
                serverResponseCode = Integer.parseInt(tmp, 16);
                actCode = response.substring(separator + 1);
            } else {
                    setStatus (new StatusInfo(
                             IStatus.ERROR, 
                             getErrorMessage (ACT_NETWORK_DATA_ERROR),
                             ACT_NETWORK_DATA_ERROR
                       )
                    );
                // The status set just above is then replaced in the catch block by
                // ACT_NETWORK_CONNECT_ERROR, with this message appended.
                throw new PrivavikCoreException ("Server response invalid");
            }
            // On failure the payload becomes the user-facing message, and the server's code is
            // passed through as the status code.
            if (serverResponseCode != ACT_RESPONSE_SUCCESS) {
                ViperCore.getDefault().log ("Activation Error"
                        + " - serverResponseCode=" + serverResponseCode
                        + ", actCode=" + this.activationCode);
                status = new StatusInfo(
                        IStatus.ERROR, 
                        actCode,
                        serverResponseCode
                    );
                this.setStatus (status);
                return status;
            } else {
                // The code is stored only on success, for installActivationCode to validate
                // afterwards.
                this.activationCode = actCode;                    

                status = PlatformUtil.getOKStatus();
                this.setStatus (status);
            }
        } catch (Exception e) {
            ViperCore.getDefault().log ("Activation Error", e);
            status = new StatusInfo(
                    IStatus.ERROR, 
                    "Network error - Unable to access activation server. " + e.getMessage(),
                    ACT_NETWORK_CONNECT_ERROR
            );
            this.setStatus (status);
        }
                    
        return status;
    }

	/**
	 * Decides between the GSDCController server and the default automatic activation URL on each
	 * call, so a change in GSDCController's state takes effect on the next attempt.
	 */
	protected String resolveActivationURL() {
		String urlStr = null;
        GSDCController gsdcController = GSDCController.getInstance();
        if (gsdcController.isActive()) {
            urlStr = gsdcController.getActivationServerURL();
        } else {
            urlStr = LicenseURLs.getAutoActivationURL();
        }
		return urlStr;
	}
}
