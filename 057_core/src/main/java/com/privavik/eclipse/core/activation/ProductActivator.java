/*
 * Drives product activation against a license server and keeps the outcome in one shared instance.
 * An auto activation builds a query URL and connects through the configured proxy or directly. It
 * then parses a one-line reply made of a digit, a separator and data; on success that data becomes
 * the activation code, which installActivationCode then validates and stores. A manual activation
 * instead opens the same kind of URL in a browser, and a code entered by hand can be set before
 * installing. Steps record their result through setStatus, and subclasses adapt the server URL,
 * wording, connection setup and reply parsing through protected hooks.
 */
package com.privavik.eclipse.core.activation;

import com.privavik.eclipse.core.ActivationValidator;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.PrivavikCoreLicenseDialog;
import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.ViperCore;
import com.privavik.eclipse.core.gsdc.GSDCController;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.util.StatusInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.IStatus;

public class ProductActivator {

	/**
	 * Applied to both the connect and the read timeout in openConnection, so one attempt can wait
	 * up to 30 seconds to connect and up to 30 seconds more for data.
	 */
	public static final int NETWORK_TIMEOUT_MILLIS = 30 * 1000;

	/**
	 * processResponse requires this character at index 1 of the reply line, right after the
	 * one-digit status code; for example "0|ABC" splits into code 0 and data "ABC".
	 */
	private static final char RESPONSE_SEPARATOR = '|'; // CHECKSTYLE:IGNORE

	// auto-activation flow
	public static final int ACT_METHOD_AUTO = 1;

	/**
	 * Mode passed by doManualActivation to setup and createURL; isManualMethod tests for it.
	 */
	public static final int ACT_METHOD_MANUAL = 2;

	public static final int ACT_METHOD_DIRECT_ENTRY = 3;

	/**
	 * The server's reply code is compared with ACT_RESPONSE_SUCCESS, and these values also serve
	 * as codes of the StatusInfo results built here, so a nonzero server code such as 4 reaches
	 * callers unchanged as the status code.
	 */
	public static final int ACT_RESPONSE_SUCCESS = 0;

	public static final int ACT_NETWORK_CONNECT_ERROR = 1;

	public static final int ACT_NETWORK_DATA_ERROR = 2;

	/**
	 * Used for rejected input before any network call, such as an empty subscription code, and for
	 * a null connection in processResponse.
	 */
	public static final int ACT_STATE_ERROR = 3;

	public static final int ACT_RESPONSE_COUNTERFIET = 4;

	/**
	 * Shared instance returned by getDefault; its activationMethod, activationCode and status
	 * carry over between calls until setup or clear resets them. ProductRegistrar creates its own
	 * objects instead of using this one.
	 */
	static private ProductActivator instance = new ProductActivator();

	/**
	 * One of the ACT_METHOD values, or 0 after clear or before any setup.
	 */
	private int activationMethod;

	/**
	 * Set by a successful reply in processResponse or by setManuallyEnteredActivationCode, read by
	 * installActivationCode, and reset to null by setup and clear.
	 */
	private String activationCode;

	private IStatus status = PlatformUtil.getOKStatus(); // nothing happened
															// yet

	protected ProductActivator() {

	}

	static public ProductActivator getDefault() {
		return instance;
	}

	/**
	 * Clears activation state
	 */
	public void clear() {
		// Unlike setup, leaves no method selected, so isAutoMethod and isManualMethod both return
		// false.
		this.activationMethod = 0;
		this.activationCode = null;
		this.status = PlatformUtil.getOKStatus();
	}

	/**
	 * Initialize activation process
	 */
	public void setup(int activationMethod) {
		// Each activation entry point calls this first, so a code or status from an earlier
		// attempt does not carry into the new one.
		this.activationMethod = activationMethod;
		this.activationCode = null;
		this.status = PlatformUtil.getOKStatus(); // nothing happened yet
	}

	protected String formatMessage(String message) {
		// MessageFormat fills {0} with the capitalised word and {1} with the lower-case one, and
		// turns a doubled apostrophe into one, which is why the messages below write you''re;
		// ProductRegistrar overrides this to use the registration words.
		return MessageFormat.format(message, "Activation", "activation");
	}

	/**
	 * Performs auto-activation using given data. If a proxy is configured and
	 * the attempt through it fails, a direct connection is attempted as well.
	 */
	public IStatus doAutoActivation(String subscriptionCode, String systemIdentifier) {

		// Make sure we've setup first(clear any previous status)
		IStatus proxyStatus = null;
		boolean proxyExceptionLogged = false;
		IProxyData proxy = null;
		URL url = null;
		// Resets method, code and status before the checks below, so an early return leaves only
		// the new error status recorded.
		setup(ACT_METHOD_AUTO);

		// Both inputs must be non-empty; these errors carry ACT_STATE_ERROR so callers can tell
		// them apart from network failures.
		if (PlatformUtil.isNullOrEmpty(subscriptionCode)) {
			StatusInfo s = new StatusInfo(IStatus.ERROR, "No subscription or product code available", ACT_STATE_ERROR);
			setStatus(s);
			return s;
		}
		if (PlatformUtil.isNullOrEmpty(systemIdentifier)) {
			StatusInfo s = new StatusInfo(IStatus.ERROR, "No system identifier available", ACT_STATE_ERROR);
			setStatus(s);
			return s;
		}

		try {
			// The query always uses ACT_METHOD_AUTO as its mode, whatever the subclass.
			String autoActivationUrl = ProductActivator.createURL(getServerURL(), subscriptionCode, systemIdentifier, ACT_METHOD_AUTO);

			url = new URL(autoActivationUrl);
			// A null proxy means the first attempt below is a direct connection, and no fallback
			// is tried.
			proxy = ViperCore.getDefault().getProxyData();

			if (proxy != null) {
				ViperCore.getDefault().log(formatMessage("Attempting {1} using the configured proxy (" + proxy.toString() + ") \n" + "with URL (" + autoActivationUrl + ")"), IStatus.INFO);
			} else {
				ViperCore.getDefault().log(formatMessage("Attempting {1} using a direct connection with URL (" + autoActivationUrl + ")"), IStatus.INFO);
			}

			// openConnection may throw, which skips to the catch below; processResponse itself
			// turns reply and read problems into a returned status.
			proxyStatus = processResponse(openConnection(url, proxy));

			if (proxy != null) {
				if (proxyStatus.isOK()) {
					ViperCore.getDefault().log(formatMessage("{0} successful using the configured proxy."), IStatus.INFO);
				} else {
					// Only a proxy attempt that returned a non-OK status reaches this retry; the
					// flag tells the catch below that this failure was already logged, so an
					// exception from the direct retry does not start a second retry.
					proxyExceptionLogged = true;
					ViperCore.getDefault().log(formatMessage("{0} via the configured proxy failed: " + proxyStatus.getMessage() + ".\nNow attempting {1} using a direct connection with URL (" + autoActivationUrl + ")"), IStatus.ERROR);

					// fall back to a direct connection
					IStatus directStatus = processResponse(openConnection(url, null));
					// The direct status replaces the proxy one only on success; if both fail, the
					// proxy failure is returned, while with the base processResponse getStatus
					// holds the direct attempt's status, because that method records every
					// attempt.
					if (directStatus.isOK()) {
						ViperCore.getDefault().log(formatMessage("{0} successful using a direct connection after failure using the configured proxy."), IStatus.INFO);
						proxyStatus = directStatus;
					}
				}
			}
		}

		// Error communicating with activation server. Determine most
		// appropriate error message to log.
		catch (Exception e) {
			// proxy is null
			if (proxy == null) {
				// Registration failures skip this detailed log; the warning status below is still
				// built.
				if (!(this instanceof ProductRegistrar)) {
					ViperCore.getDefault().log(formatMessage("Direct {0}: The server at " + url.getAuthority() + " could not be reached using a direct network connection; \n" + e.toString() + " exception occurred.\n" + "If the server is down or you''re not connected to the SDC network then {1} can occur at a later time. However, if the indicated IP address is incorrect then the server administrator will likely need to reconfigure the license packs so they contain the correct address."),
							IStatus.ERROR);
				}

				// status to return to later indicate the error
				proxyStatus = new StatusInfo(IStatus.WARNING, formatMessage("Direct {0}: The {1} server at " + url.getAuthority() + " could not be reached using a direct network " + "connection. Please see the MyEclipse log for more information."), ACT_NETWORK_CONNECT_ERROR);
				// A direct connection that could not be opened is reported as a WARNING with code
				// ACT_NETWORK_CONNECT_ERROR rather than as an ERROR, and is recorded as the
				// current status.
				setStatus(proxyStatus);
			} else if ((proxyStatus == null || !proxyStatus.isOK()) && !proxyExceptionLogged) {
				// proxy failure not handled yet: log it and fall back to a
				// direct connection
				ViperCore.getDefault().log(formatMessage("{0} via Proxy: Proxy does not appear to exist or is not configured " + "properly. Will attempt {1} using a direct connection. Proxy data was (" + proxy.toString() + ")"), e, IStatus.WARNING);

				// status to return to later indicate the error
				proxyStatus = new StatusInfo(IStatus.WARNING, formatMessage("{0} via Proxy: Proxy does not appear to exist or is not " + "configured properly. Will attempt {1} using a direct connection. " + " Please see the log for more details."), ACT_NETWORK_CONNECT_ERROR);
				// The warning is recorded before the direct retry; a successful retry replaces the
				// returned value with its OK status.
				setStatus(proxyStatus);

				try {
					IStatus directStatus = processResponse(openConnection(url, null));
					if (directStatus.isOK()) {
						ViperCore.getDefault().log(formatMessage("{0} successful using a direct connection after failure using the configured proxy."), IStatus.INFO);
						proxyStatus = directStatus;
					}
				} catch (Exception e2) {
					ViperCore.getDefault().log(formatMessage("{0} error using a direct connection after proxy {1} failure"), e2, IStatus.ERROR);
					// A failed retry returns an ERROR carrying the exception text, while the
					// recorded status stays the earlier warning because setStatus is not called
					// here.
					proxyStatus = new StatusInfo(IStatus.ERROR, formatMessage("{0} error using a direct connection due to " + e2.getMessage() + "."), ACT_NETWORK_CONNECT_ERROR);
				}
			}
		}
		return proxyStatus;
	}

	/**
	 * Performs manual mode activation: opens the manual activation page in a
	 * web browser
	 */
	public IStatus doManualActivation(String subscriptionCode, String systemIdentifier) {
		setup(ACT_METHOD_MANUAL);
		// Unlike the auto path, these input errors carry no ACT_ status code.
		if (PlatformUtil.isNullOrEmpty(subscriptionCode)) {
			StatusInfo s = new StatusInfo(IStatus.ERROR, "No subscription or product code available");
			setStatus(s);
			return s;
		}
		if (PlatformUtil.isNullOrEmpty(systemIdentifier)) {
			StatusInfo s = new StatusInfo(IStatus.ERROR, "No system identifier available");
			setStatus(s);
			return s;
		}
		// The browser URL is built by createURL with ACT_METHOD_MANUAL, so the page receives the
		// same query fields as the auto server.
		String manualURL = createURL(PrivavikCoreLicenseDialog.getManualActivationURL(), subscriptionCode, systemIdentifier, ACT_METHOD_MANUAL);
		IStatus s;
		// Success only means a browser was launched; the code is supplied later through
		// setManuallyEnteredActivationCode. On failure the message includes the URL so the user
		// can open it by hand.
		if (PlatformUIUtil.openLink(manualURL)) {
			s = PlatformUtil.getOKStatus();
		} else {
			s = new StatusInfo(IStatus.ERROR, "Unable to automatically open your web browser. \n" + "Please open your web browser to the following URL:\n\n" + manualURL);
		}

		setStatus(s);
		return s;
	}

	/** Compose query URL given the subscription server URL and activation data */
	public static String createURL(String urlBase, String subCode, String systemId, int mode) {
		StringBuilder contentBuilder = new StringBuilder();
		// Values are appended as given; for example base B, code S, system X and mode 1 give
		// B?subCode=S&systemId=X&mode=1&version= followed by the core bundle's version.
		contentBuilder.append("subCode=").append(subCode).append("&systemId=").append(systemId).append("&mode=").append(mode).append("&version=").append(PlatformUtil.getBundle("com.privavik.eclipse.core").getVersion());
		String content = contentBuilder.toString();
		return urlBase + "?" + content;
	}

	public IStatus installActivationCode() {
		// Validates whatever code the last successful reply or manual entry left in
		// activationCode.
		IStatus validation = validateActivationCode();
		if (validation.isOK() == false) {
			ViperCore.getDefault().log("Activation Error(" + validation.getCode() + " - " + validation.getMessage() + "):" + activationCode);
			setStatus(validation);
			return validation;
		}

		IStatus s = storeActivation(activationCode);
		setStatus(s);
		return s;
	}

	private IStatus storeActivation(String activationData) {
		// With the GSDC controller active the data is stored as a key together with the current
		// licensee and a license code; otherwise only the activation data is stored. Neither
		// branch produces a failure status here.
		if (GSDCController.getInstance().isActive()) {
			// we need to extract the license code from the passed in data
			String licenseCode = LicenseUtil.getCurrentLicenseCode();
			try {
				// A license code parsed from the activation data overrides the configured one; if
				// parsing throws InvalidSystemDataException the configured code is kept and the
				// problem logged.
				ActivationCode ac = ActivationCode.fromCode(activationData);
				licenseCode = ac.getLicenseCode();
			} catch (InvalidSystemDataException e) {
				ViperCore.getDefault().log("GSDC ERROR: Activation data contains no returned code. Using old license code from configuration file: " + licenseCode);
			}
			// then assert them into our new license store
			LicenseUtil.storeKey(LicenseUtil.getCurrentLicensee(), licenseCode, activationData);
		} else {
			LicenseUtil.storeActivationData(activationData);
		}
		return PlatformUtil.getOKStatus();
	}

	/**
	 * Validate saved activation code
	 * 
	 * @return validation status
	 */
	public IStatus validateActivationCode() {
		return validateActivationCode(activationCode);
	}

	/**
	 * Validate given activation code against the current system
	 * 
	 * @param activationCode
	 * @return validation status
	 */
	public static IStatus validateActivationCode(String activationCode) {
		// The result depends on both the given code and the license code LicenseUtil currently
		// reports.
		return new ActivationValidator(activationCode, LicenseUtil.getCurrentLicenseCode()).validate();
	}

	/**
	 * Returns an empty string, never null, for codes without a message, including
	 * ACT_RESPONSE_SUCCESS and ACT_STATE_ERROR.
	 */
	protected String getErrorMessage(int responseCode) {
		String message = null;

		switch (responseCode) {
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

	/** True if automatic activation was initiated */
	public boolean isAutoMethod() {
		if (this.activationMethod == ACT_METHOD_AUTO)
			return true;
		return false;
	}

	/** True if manual activation was initiated */
	public boolean isManualMethod() {
		if (this.activationMethod == ACT_METHOD_MANUAL)
			return true;
		return false;
	}

	/** Current activation status */
	public IStatus getStatus() {
		return status;
	}

	void setStatus(IStatus status) {
		this.status = status;
	}

	public boolean isOKStatus() {
		// A null status counts as not OK.
		return getStatus() != null ? getStatus().isOK() : false;
	}

	public void setManuallyEnteredActivationCode(ActivationCode code) {
		// Stores the code's server-response form, so installActivationCode validates a
		// hand-entered code the same way as one received by processResponse; code must not be
		// null.
		this.activationCode = code.getActivationServerResponse();
	}

	public HttpURLConnection openConnection(URL url, IProxyData proxyData) throws IOException {
		HttpURLConnection c = ViperCore.getDefault().createURLConnection(url, proxyData);
		// Timeouts and the configureConnection hook must be applied before connect(), since an
		// HttpURLConnection rejects request settings once connected.
		c.setConnectTimeout(NETWORK_TIMEOUT_MILLIS);
		c.setReadTimeout(NETWORK_TIMEOUT_MILLIS);
		configureConnection(c);
		c.connect();
		return c;
	}

	/**
	 * Empty hook called by openConnection just before connecting; ProductRegistrar uses it to set
	 * POST and form headers.
	 */
	protected void configureConnection(HttpURLConnection connection) {

	}

	protected IStatus processResponse(URLConnection connection) {
		IStatus s = null;

		// A null connection is reported as ACT_STATE_ERROR without any network access.
		if (connection == null) {
			StatusInfo si = new StatusInfo(IStatus.ERROR, "Assertion error: No connection passed to auto-activate.", ACT_STATE_ERROR);
			setStatus(si);
			return si;
		}

		BufferedReader in = null;
		String responseText = null;
		try {
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			// Only the first line of the reply is read.
			responseText = in.readLine();
			in.close();
			// A valid reply has at least three characters with the separator at index 1, so "0|"
			// with no data takes the else branch like an empty or differently shaped line.
			if (!PlatformUtil.isNullOrEmpty(responseText) && responseText.length() >= 3 && responseText.charAt(1) == RESPONSE_SEPARATOR) {
				// signal error if code is not numeric
				int serverResponseCode = Integer.parseInt(responseText.substring(0, 1), 16);
				String data = responseText.substring(2);

				// Any nonzero code becomes an ERROR whose message is the server's data text and
				// whose code is the server's code.
				if (serverResponseCode != ACT_RESPONSE_SUCCESS) {
					ViperCore.getDefault().log("Activation Error" + " - " + "serverResponseCode=" + serverResponseCode + ", actCode=" + activationCode);
					s = new StatusInfo(IStatus.ERROR, data, serverResponseCode);
					setStatus(s);
					return s;
				}
				// success
				this.activationCode = data;
				s = PlatformUtil.getOKStatus();
				setStatus(s);
			} else {
				// could not receive any response
				setStatus(new StatusInfo(IStatus.ERROR, getErrorMessage(ACT_NETWORK_DATA_ERROR), ACT_NETWORK_DATA_ERROR));
				throw new PrivavikCoreException("Server response invalid");
			}
		} catch (Exception e) {
			ViperCore.getDefault().log("Activation Error", e);
			// Read and parse problems end here with code ACT_NETWORK_CONNECT_ERROR and the
			// exception message appended.
			s = new StatusInfo(IStatus.ERROR, "Network error - Unable to access activation server. " + e.getMessage(), ACT_NETWORK_CONNECT_ERROR);
			setStatus(s);
		}
		return s;
	}

	protected String getServerURL() {
		GSDCController controller = GSDCController.getInstance();
		// With the GSDC controller active, both the server address and the storage path in
		// storeActivation change.
		if (controller.isActive()) {
			return controller.getActivationServerURL();
		}
		return PrivavikCoreLicenseDialog.getAutoActivationURL();
	}

}
