/*
 * Registers a product user with a registration server by reusing ProductActivator's connection and
 * proxy-fallback flow. The overrides send a POST form body and count the reply as successful only
 * when it echoes the user's email. State lives in the core bundle's configuration-scope preference
 * node: registered id, email, success flag, next due time and a do-not-register flag. The static
 * entry points build a ProductRegistrar and hand it to a background RegistrationJob, which records
 * the outcome and postpones a retry on failure. showRegistrationPopupIfReq schedules a delayed
 * check that, when needsRegistration says so, shows a dialog whose buttons decline, postpone or
 * submit.
 */
package com.privavik.eclipse.core.activation;

import com.privavik.eclipse.core.ActivationPolicy;
import com.privavik.eclipse.core.PrivavikCoreLicenseDialog;
import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.ViperCore;
import com.privavik.eclipse.core.gsdc.GSDCController;
import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.core.ui.wizard.TransRegisterDialog;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.pulse.client.trans.ui.DeliveryBrandingProvider;
import com.privavik.pulse.client.trans.ui.IPopupButtonListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class ProductRegistrar extends ProductActivator
{
	private static final String EMAIL_PREF_KEY = "EMAIL";
	private static final String ID_PREF_KEY = "ID";
	/**
	 * Holds the next due time as epoch milliseconds in decimal text.
	 */
	private static final String REGISTRATION_TIME_PREF_KEY = "REGISTRATION_TIME";
	private static final String DO_NOT_REGISTER_PREF_KEY = "DO_NOT_REGISTER";
	private static final String REGISTRATION_SUCCESSFUL_PREF_KEY = "REGISTRATION_SUCCESSFUL";
	
	/**
	 * Both products fit in int (86,400,000 and 300,000) before widening; saveRegistrationTime
	 * multiplies the long ONE_DAY_MILLIS by the day count.
	 */
	private static final long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;
	private static final long FIVE_MINUTES_MILLIS = 1000 * 60 * 5;

    /**
     * Saved under ID_PREF_KEY by saveRegistration; registrationValid later compares it with the
     * current licensee.
     */
    private String registrationId;
    private String email;
    /**
     * Form body written by processResponse; every append must happen before the connection opens,
     * because configureConnection computes Content-Length from it.
     */
    private String requestData;

	public ProductRegistrar(String id, String key, String email) 
	{
		super();
		
		this.registrationId = id;
		this.email = email;
		
        // Values are joined as given; for example id A, key K and email E give
        // id=A&key=K&email=E&version= followed by the core bundle version. The key is kept only in
        // this body.
        requestData = "id="+id+"&key="+key+"&email="+email;
        requestData += "&version=" + PlatformUtil.getBundle("com.privavik.eclipse.core").getVersion();
	}

	public void setUpgradeTrialData(int activatedTrials, int requestedTrial)
	{
		// Each call appends the fields again, so calling twice repeats them in the body.
		requestData += "&activatedTrials=" + activatedTrials + "&requestedTrial=" + requestedTrial;
	}
	public void setNewTrialData(String technology, String foundUs)
	{
		requestData += "&technology=" + technology + "&foundUs=" + foundUs;
	}
	
	@Override
	protected String getServerURL()
	{
		// Registration always goes to the registration URL, whatever the GSDC controller's state.
		return PrivavikCoreLicenseDialog.getRegistrationURL();
	}

	@Override
	protected String formatMessage(String message)
	{
		// Swaps the words put into {0} and {1}, so the inherited log and status texts speak of
		// registration.
		return MessageFormat.format(message, "Registration", "registration");
	}

	@Override
	protected void configureConnection(HttpURLConnection connection)
	{
		super.configureConnection(connection);
		try {
			// POST must be set before connect(), which openConnection calls right after this hook.
			connection.setRequestMethod("POST");
		} catch (ProtocolException e) {
			//won't happen
		}
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.setRequestProperty("charset", "utf-8");
		connection.setRequestProperty("Content-Length", Integer.toString(requestData.getBytes().length));
		// Enables the output stream that processResponse writes the body to.
		connection.setDoOutput(true);
	}

	@Override
	protected IStatus processResponse(URLConnection connection)
	{
		// Unlike the base method, this override never calls setStatus, so the recorded status
		// stays what setup or doAutoActivation's catch left.
		try {
			// The body is written before the reply is read, and the connection is disconnected in
			// the finally block on every outcome.
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			wr.writeBytes(requestData);
			wr.flush();
			wr.close();
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String data = in.readLine();
			in.close();
			// Success requires the trimmed first reply line to equal the email exactly; a null
			// line throws and the catch reports it as a network error.
			if (email.equals(data.trim()))
				return Status.OK_STATUS;
		}
		catch (Exception e) {
			ViperCore.getDefault().log("Registration error", e);
			return new StatusInfo(IStatus.ERROR, "Network error - Error communicating with registration server.", ACT_NETWORK_CONNECT_ERROR);
		}
		finally {
			((HttpURLConnection)connection).disconnect();
		}
		
		// Any other reply yields CANCEL_STATUS, which is not OK, so doAutoActivation treats it as
		// a failure and, with a proxy, retries directly.
		return Status.CANCEL_STATUS;
	}

	public static IEclipsePreferences getPreferenceNode() {
		// Configuration scope keeps these values per installation rather than per workspace; every
		// reader and writer in this class uses this node.
		return ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.core");
	}

	public static String getSavedEmail()
	{
		return getPreferenceNode().get(EMAIL_PREF_KEY, null);
	}
	
	/**
	 * Trial upgrade fields are added only when requestedTrial is non-null, and then
	 * activatedTrials must be non-null too since both are unboxed; the network work happens later
	 * on a Job thread, so callers return at once.
	 */
	private static void submitRegistration(final String regId, final String regKey, final String regEmail, final Integer activatedTrials, final Integer requestedTrial, 
			final String technology, final String foundUs)
	{
		final ProductRegistrar pr = new ProductRegistrar(regId, regKey, regEmail);
		if (requestedTrial != null)
			pr.setUpgradeTrialData(activatedTrials, requestedTrial);
		if (technology != null)
			pr.setNewTrialData(technology, foundUs);
		RegistrationJob rj = new RegistrationJob(pr);
		rj.schedule();
	}

	public static void doTrialRegistration(final String licensee, final String license, final String email)
	{
		// Uses the system id with a SYSTEMID_ prefix as registration id and the fixed key N/A.
		String regId = "SYSTEMID_" + LicenseUtil.getSystemId();
		String regKey = "N/A";
		doRegistration(regId, regKey, email);
	}
	
	public static void doRegistration(final String subCode, final String subKey, final String email, Integer activatedTrials, Integer requestedTrial)
	{
		submitRegistration(subCode, subKey, email, activatedTrials, requestedTrial, null, null);
	}

	public static void doRegistration(final String subCode, final String subKey, final String email)
	{
		submitRegistration(subCode, subKey, email, null, null, null, null);
	}
	
	private static void registerCurrentLicense()
	{
		// Re-sends the current licensee and license code with the email saved by an earlier
		// registration.
		doRegistration(LicenseUtil.getCurrentLicensee(), LicenseUtil.getCurrentLicenseCode(), getSavedEmail());
	}
	
	public static void showRegistrationPopupIfReq()
	{
		// The check job starts five minutes after this call, and only while the GSDC controller is
		// inactive and ActivationPolicy.TT__11232323lkjasdf() is false.
		if(!GSDCController.getInstance().isActive()
				&& ActivationPolicy.TT__11232323lkjasdf() == false)
		{
				RegistrationCheckJob rcj = new RegistrationCheckJob();
				rcj.schedule(FIVE_MINUTES_MILLIS);
		}
	}

	public static boolean registrationValid(boolean isForActivation)
	{
		IEclipsePreferences prefs = getPreferenceNode();
		// Outside activation mode a registration counts only if the saved id equals the current
		// licensee; in activation mode any saved email is enough.
		if (!isForActivation)
		{
			String id = prefs.get(ID_PREF_KEY, null);
			return LicenseUtil.getCurrentLicensee().equals(id);
		}
		
		return (prefs.get(EMAIL_PREF_KEY, null) != null);
	}

	public static boolean needsRegistration()
	{
		// This flag selects between two rule sets and is also passed on to registrationValid.
		boolean isForActivation = ActivationPolicy.TT__11232323lkjasdf(); 
		IEclipsePreferences prefs = getPreferenceNode();
		if (!isForActivation)
		{
			// Outside activation mode the user's decline flag or a pending activation suppresses
			// the prompt; in activation mode a platform check does.
			if ((prefs.getBoolean(DO_NOT_REGISTER_PREF_KEY, false)) || LicenseUtil.isActivationRequired(false))			
				return false;
		} else {
			if (PlatformUtil.isWebclipse()) {
				return false;
			}
		}
		// Without a valid registration, activation mode always asks, while otherwise the prompt
		// waits for the due time.
		if (!registrationValid(isForActivation))
			return isForActivation || isRegistrationTimeDue();
		
		// For example, a failed attempt stored a due time seven days out; once that passes, the
		// next check resubmits in the background and still returns false.
		if (!prefs.getBoolean(REGISTRATION_SUCCESSFUL_PREF_KEY, false))
		{
			/* if we didn't get thru on the last registration and the time for a new one has come,
			 * then try again silently. We don't want to keep asking people to register over and over if
			 * there is a glitch in the network
			 */
			if (isRegistrationTimeDue()) 
				registerCurrentLicense();
		}
		
		return false;
	}

	private static boolean isRegistrationTimeDue()
	{
		// A missing value means due; otherwise it is due once the current time is after the stored
		// instant, and an unparsable value is logged and treated as due.
		String regTime = getPreferenceNode().get(REGISTRATION_TIME_PREF_KEY, null);
		if (regTime == null)
			return true;

		Date regDate;
		try {
			regDate = new Date(Long.parseLong(regTime));
			Date currentDate = new Date();
			return currentDate.after(regDate);
		} catch (NumberFormatException e) {
			ViperCore.getDefault().log("Could not load registration time");
		}
		return true;
	}
	
	public static void saveRegistrationTime(int days)
	{
		IEclipsePreferences prefs = getPreferenceNode();
		// For example, days 7 at time T stores T + 604,800,000, and isRegistrationTimeDue stays
		// false until then.
		long millis = System.currentTimeMillis() + (ONE_DAY_MILLIS * days);
		prefs.put(REGISTRATION_TIME_PREF_KEY, (new Long(millis)).toString());
		try {
			// flush writes the node to its backing store; a failure is only logged.
			prefs.flush();
		} catch (BackingStoreException e) {
			ViperCore.getDefault().log("Error saving registration time", e);
		}	
	}
	
	public void saveRegistration(boolean wasSuccessful)
	{
		IEclipsePreferences prefs = getPreferenceNode();
		// The id and email are saved even when the submission failed, so registrationValid can
		// accept the registration while a false success flag lets needsRegistration resubmit
		// later.
		prefs.put(ID_PREF_KEY, registrationId);
		prefs.put(EMAIL_PREF_KEY, email);
		prefs.put(REGISTRATION_SUCCESSFUL_PREF_KEY, Boolean.toString(wasSuccessful));
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			ViperCore.getDefault().log("Error saving registration information", e);
		}
	}
	
	public static void setDoNotRegister()
	{
		IEclipsePreferences prefs = getPreferenceNode();
		// Once set, needsRegistration returns false outside activation mode; nothing in this class
		// clears it.
		prefs.putBoolean(DO_NOT_REGISTER_PREF_KEY, true);
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			ViperCore.getDefault().log("Error setting do_not_register", e);
		}
	}
	
	private static class RegistrationJob extends Job 
	{
		private ProductRegistrar registrar;
		
		public RegistrationJob(ProductRegistrar registrar) 
		{
			super("Registering " + "MyEclipse");
			this.registrar = registrar;
		}

		protected IStatus run(IProgressMonitor monitor)
		{
			// The dummy values only satisfy doAutoActivation's non-empty checks and end up in the
			// query string; the real data travels in requestData.
			IStatus status = registrar.doAutoActivation("dummy", "dummy");
			registrar.saveRegistration(status.isOK());
			// A failure pushes the due time seven days out; the job reports OK either way, so
			// failures show only in the log and preferences.
			if (!status.isOK())
				saveRegistrationTime(7);
			return StatusInfo.OK_STATUS;
		}		
	}
	
	private static class RegistrationCheckJob extends Job implements IPopupButtonListener
	{
		private TransRegisterDialog registerDialog;
		
		public RegistrationCheckJob() 
		{
			super("Check registration");
			// A system job at DECORATE priority runs in the background without appearing in
			// progress views.
			this.setSystem(true);
			this.setPriority(Job.DECORATE);
		}

		protected IStatus run(IProgressMonitor monitor)
		{
			// needsRegistration may schedule a silent resubmission and return false, in which case
			// no dialog appears.
			if (needsRegistration())
			{
				String email = getSavedEmail();
				final boolean isMyEclipse = PrivavikProduct.getCurrentProduct() == PrivavikProduct.MYECLIPSE;
				final boolean isAngularProduct = PrivavikProduct.getCurrentProduct() == PrivavikProduct.ANGULAR_IDE;
				final String brand = isMyEclipse ? "MyEclipse" : isAngularProduct ? "Angular IDE" : "Webclipse";
				
				registerDialog = new TransRegisterDialog(new DeliveryBrandingProvider(), 
						PlatformUIUtil.getActiveShell(), 
						MessageFormat.format("Complete {0} Activation",brand), 
						MessageFormat.format("Register now to stay up to date on the latest news and {0} promotions.", brand), 
						email, true, null);
				
				
				// Button clicks come back to this job through clicked.
				registerDialog.setButtonListener(this);
				
				// The dialog is built on this job's thread but opened in the UI thread through
				// SafeUIJob.
				SafeUIJob job = new SafeUIJob("Registration") {
					 protected IStatus runSafelyInUIThread(IProgressMonitor monitor)
					 {
						 registerDialog.open();
						 return StatusInfo.OK_STATUS;
					 }
				};
				job.schedule();
			}
			
			return Status.OK_STATUS;
		}

		// 0:decline, 1:later, 2: submit
		public void clicked(int index)
		{
			// Decline is permanent; later and submit both push the due time ten days out, and
			// submit also sends the dialog's email with the current licensee and license code in a
			// background job and opens the thanks page. Other indices are ignored.
			switch (index) {
			case 0: // decline
				setDoNotRegister();	
				break;
				
			case 1: // later
				saveRegistrationTime(10);
				break;
				
			case 2: // submit
				doRegistration(LicenseUtil.getCurrentLicensee(), LicenseUtil.getCurrentLicenseCode(), registerDialog.getEmail());
				LicenseUtil.openThanksPage(LicenseUtil.ThanksAction.LICENSEREG, registerDialog.getEmail());	
				saveRegistrationTime(10);
				break;
			}
		}
	}
}
