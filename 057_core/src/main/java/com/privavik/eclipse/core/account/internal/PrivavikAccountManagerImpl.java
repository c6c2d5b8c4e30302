/*
 * Tracks whether this installation is linked to a web account and drives linking through the
 * external browser. The starting status comes from a stored preference or from a background HTTP
 * request whose first response line is either an "already associated" marker or a link URL;
 * handleResponse turns that line into a status, and setAssociationStatus tells listeners.
 * associate() opens the link URL, and AssociationCheckJob then re-queries every ten seconds for up
 * to five minutes. Once the points total passes 1000, a popup may offer to skip, to postpone for a
 * week or to connect, and the choice is stored in configuration-scope preferences.
 */
package com.privavik.eclipse.core.account.internal;

import com.privavik.eclipse.core.IPointsListener;
import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.ViperCore;
import com.privavik.eclipse.core.account.AssociationStatus;
import com.privavik.eclipse.core.account.IPrivavikAccountListener;
import com.privavik.eclipse.core.gsdc.GSDCController;
import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.pulse.client.trans.ui.DeliveryBrandingProvider;
import com.privavik.pulse.client.trans.ui.IPopupButtonListener;
import com.privavik.pulse.client.trans.ui.TransNotificationPopup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

public class PrivavikAccountManagerImpl {

	/**
	 * Created when the class initializes, so the constructor's preference read and possible
	 * network request happen on first use of this class.
	 */
	public static PrivavikAccountManagerImpl INSTANCE = new PrivavikAccountManagerImpl();

	private static final String ASSOCIATED_KEY = "account.associated";

	/**
	 * Holds either the millisecond time of the last "remind me later" click or the skip marker
	 * below.
	 */
	private static final String LAST_CHECK_KEY = "account.1000.last.check";

	private static final String SKIP_DIALOG_VALUE = "skip.dialog";

	private static final String MEMBER_HOME_URL = "https://www.vendor.example/member-home/";

	private static final String ASSOCIATE_URL_FORMAT = "https://www.vendor.example/associate/?install_id={0}&license_id={1}&product=webclipse";
	
	/**
	 * First response line meaning the installation is already linked; any other non-empty line is
	 * treated as a URL.
	 */
	private static final String ALREADY_ASSOCIATED = "ALREADY_ASSOCIATED";

	private static final int HTTP_TIMEOUT_MS = 15 * 1000;

	/**
	 * Total polling window after associate(): 300,000 ms, which at one poll per 10,000 ms gives 30
	 * polls.
	 */
	private static final long RECHECK_DELAY_MS = 5 * 60 * 1000;

	private static final long POLL_INTERVAL_MS = 10 * 1000;

	/**
	 * One week, 604,800,000 ms; the product stays within int range before it is widened to long.
	 */
	private static final long RECHECK_INTERVAL_MS = 7 * 24 * 60 * 60 * 1000;

	private static final int POINTS_THRESHOLD = 1000;

	/**
	 * Volatile because background jobs write it and UI code reads it without taking a lock.
	 */
	private volatile AssociationStatus associationStatus;

	private List<IPrivavikAccountListener> listeners = new ArrayList<IPrivavikAccountListener>();

	/**
	 * Assigned only by handleResponse, from a response line that is not the marker; associate()
	 * opens it.
	 */
	private URL associationUrl;

	private AssociationCheckJob checkJob = new AssociationCheckJob();

	private IEclipsePreferences preferences;

	/**
	 * Guarded by this object's monitor; true from the moment the link popup is scheduled until a
	 * button is clicked, so repeated points updates don't stack popups.
	 */
	private boolean dialogPending;

	public PrivavikAccountManagerImpl() {
		preferences = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.core");
		// A stored association flag is used as is, with no request; secure mode also skips the
		// request and reports NOT_ASSOCIATED.
		if (preferences.getBoolean(ASSOCIATED_KEY, false)) {
			associationStatus = AssociationStatus.ASSOCIATED;
		} else if (GSDCController.getInstance().isActive()) {
			associationStatus = AssociationStatus.NOT_ASSOCIATED;
		} else {
			associationStatus = AssociationStatus.RETRIEVING;
			retrieveStatus();
		}
		// Every points update reaches pointsTotalUpdated with the running total; day consumption
		// is ignored.
		LicenseUtil.addPointsListener(new IPointsListener() {
			
			@Override
			public void pointsUsed(int delta, long total) {
				pointsTotalUpdated(total);
			}
			
			@Override
			public void dayConsumed(int totalDays) {
			}
		});
	}

	private void retrieveStatus() {
		this.createRetrieveJob(new AssociationCallback() {
			
			@Override
			public void onResult(String response, Exception cause) {
				handleResponse(response, cause);
			}
		}).schedule();
	}

	/**
	 * Both ids are URL-safe Base64 encoded so they fit in query parameters; a null or blank
	 * license code gives an empty license_id, as in
	 * install_id=<encoded>&license_id=&product=webclipse.
	 */
	private RetrieveAssociationJob createRetrieveJob(AssociationCallback callback) {
		String installId = LicenseUtil.getInstallationId();
		String licenseCode = LicenseUtil.getCurrentLicenseCode();
		return new RetrieveAssociationJob(MessageFormat.format(ASSOCIATE_URL_FORMAT,
					Base64.encodeBase64URLSafeString(installId.getBytes()),
					licenseCode != null && !licenseCode.trim().isEmpty()
						? Base64.encodeBase64URLSafeString(licenseCode.getBytes())
						: ""),
					callback);
	}
	
	/**
	 * Runs on the retrieval job's thread. Any exception or empty first line means ERROR, the
	 * marker means linked, and any other line is parsed as the URL to open for linking.
	 */
	protected void handleResponse(String response, Exception cause) {
		if (cause != null) {
			ViperCore.getDefault().log(cause);
			setAssociationStatus(AssociationStatus.ERROR);
		} else if (response == null || response.isEmpty()) {
			ViperCore.getDefault().log("Failed to retrieve association status, response was empty");
			setAssociationStatus(AssociationStatus.ERROR);
		} else if (ALREADY_ASSOCIATED.equals(response)) {
			preferences.putBoolean(ASSOCIATED_KEY, true);
			try {
				preferences.flush();
			} catch (BackingStoreException e) {
				ViperCore.getDefault().log("Failed to flush preferences: {0}", e, new String[]{e.getMessage()});
			}
			// Checked before the status changes, so the success popup appears only when the link
			// was made during polling, not on a startup check.
			if (this.associationStatus == AssociationStatus.ASSOCIATING) {
				new NotifySuccessJob().schedule();
			}
			setAssociationStatus(AssociationStatus.ASSOCIATED);
		} else {
			try {
				this.associationUrl = new URL(response);
				// During polling the status stays ASSOCIATING, so AssociationCheckJob keeps
				// polling instead of stopping.
				if (this.associationStatus != AssociationStatus.ASSOCIATING) {
					setAssociationStatus(AssociationStatus.NOT_ASSOCIATED);
				}
			} catch (MalformedURLException e) {
				ViperCore.getDefault().log("Provided association URL is invalid: {0}", e, new String[]{e.getMessage()});
				setAssociationStatus(AssociationStatus.ERROR);
			}
		}
	}

	/**
	 * Listeners run under the list lock on the calling thread, often a job thread, and receive the
	 * value just written.
	 */
	private void setAssociationStatus(AssociationStatus status) {
		this.associationStatus = status;
		synchronized (this.listeners) {
			for (IPrivavikAccountListener listener : this.listeners) {
				listener.associationStatusUpdated(this.associationStatus);
			}
		}
	}

	/**
	 * Throws in secure mode. From ERROR it only retries the status fetch; otherwise it opens the
	 * link URL and, if the browser opens, starts the five-minute poll.
	 */
	public void associate() {
		if (GSDCController.getInstance().isActive()) {
			throw new RuntimeException("Cannot associate account in Secure mode");
		}
		if (this.associationStatus == AssociationStatus.ERROR) {
			// try again
			setAssociationStatus(AssociationStatus.RETRIEVING);
			retrieveStatus();
			return;
		}
		try {
			PlatformUI.getWorkbench().getBrowserSupport()
					.getExternalBrowser()
					.openURL(this.associationUrl);
		} catch (Exception e) {
			ViperCore.getDefault().log("Cannot open external browser: {0}", e, new String[]{e.getMessage()});
			setAssociationStatus(AssociationStatus.ERROR);
			return;
		}
		setAssociationStatus(AssociationStatus.ASSOCIATING);
		this.checkJob.scheduleRecheck();
	}

	public void openAccountPage() {
		try {
			PlatformUI.getWorkbench().getBrowserSupport()
					.getExternalBrowser()
					.openURL(new URL(MEMBER_HOME_URL));
		} catch (Exception e) {
			ViperCore.getDefault().log("Cannot open external browser: {0}", e, new String[]{e.getMessage()});
		}
	}

	public AssociationStatus getAssociationStatus() {
		return associationStatus;
	}

	/**
	 * Adding the same listener twice has no effect, so each listener is notified once per change.
	 */
	public void addListener(IPrivavikAccountListener listener) {
		synchronized (this.listeners) {
			if (!this.listeners.contains(listener)) {
				this.listeners.add(listener);
			}
		}
	}

	public void removeListener(IPrivavikAccountListener listener) {
		synchronized (this.listeners) {
			this.listeners.remove(listener);
		}
	}

	public void pointsTotalUpdated(long total) {
		// Strictly more than 1000 points, and only in Webclipse outside Secure mode.
		if (total > POINTS_THRESHOLD && PlatformUtil.isWebclipse() && !GSDCController.getInstance().isActive()) {
			maybeShowLinkDialog();
		}
	}

	/**
	 * Synchronized with the clicked handler so that checks and updates of dialogPending don't
	 * interleave. A missing or unparsable timestamp counts as 0, so the popup shows; a "remind me
	 * later" click at time T holds it back until just after T plus one week.
	 */
	private synchronized void maybeShowLinkDialog() {
		if (getAssociationStatus() != AssociationStatus.NOT_ASSOCIATED || dialogPending) {
			return;
		}
		String value = preferences.get(LAST_CHECK_KEY, null);
		if (SKIP_DIALOG_VALUE.equals(value)) {
			return;
		}
		long lastCheckMillis = 0; 
		try {
			lastCheckMillis = Long.parseLong(value);
		} catch (Exception e) {
		}
		if (lastCheckMillis + RECHECK_INTERVAL_MS < System.currentTimeMillis()) {
			dialogPending = true;
			// The popup opens 5 seconds after scheduling.
			new ShowLinkDialogJob().schedule(5000);
		}
	}

	private class ShowLinkDialogJob extends SafeUIJob implements IPopupButtonListener {

		public ShowLinkDialogJob() {
			super("Show link to vendor.example dialog");
			setSystem(true);
		}

		@Override
		protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
			TransNotificationPopup popup = new TransNotificationPopup(new DeliveryBrandingProvider(),
					PlatformUIUtil.getActiveShell(),
					"Connect to vendor.example",
					"Congratulations on crossing 1000 points! "
						+ "Why not take a minute and connect this installation to your vendor.example account? "
						+ "Linking helps keep everything in sync, including showing your badge with pride when you post on the forums!",
					null,
					new String[]{"Skip", "Remind me later", "Connect"});
			popup.setButtonListener(this);
			// Non-blocking, so open() returns at once and the user's choice arrives later through
			// clicked.
			popup.setBlockOnOpen(false);
			popup.setSplitLastAction(true);
			popup.open();
			return Status.OK_STATUS;
		}

		@Override
		public void clicked(int buttonIndex) {
			try {
				switch (buttonIndex) {
				case 0: {
					preferences.put(LAST_CHECK_KEY, SKIP_DIALOG_VALUE);
					break;
				}
				case 1: {
					preferences.put(LAST_CHECK_KEY, Long.toString(System.currentTimeMillis()));
					break;
				}
				case 2: {
					associate();
					break;
				}
				}
				try {
					preferences.flush();
				} catch (BackingStoreException e) {
					ViperCore.getDefault().log(e);
				}
			} finally {
				// Placed in finally so dialogPending clears even when associate() throws in secure
				// mode or the flush fails.
				synchronized (PrivavikAccountManagerImpl.this) {
					dialogPending = false;
				}
			}
		}

	}

	private interface AssociationCallback {

		public void onResult(String response, Exception cause);

	}

	private class RetrieveAssociationJob extends Job {

		private final AssociationCallback callback;
		private final URL url;

		/**
		 * A malformed URL is rethrown unchecked, so it surfaces where the job is built rather than
		 * when it runs.
		 */
		public RetrieveAssociationJob(String url, AssociationCallback callback) {
			super("Retrieve Vendor account association");
			this.callback = callback;
			try {
				this.url = new URL(url);
			} catch (MalformedURLException e) {
				throw new RuntimeException(e);
			}
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			IProxyData proxyData = ViperCore.getDefault().getProxyData();
			String response = null;
			Exception cause = null;
			try {
				response = readResponse(openConnection(proxyData));
			} catch (Exception e) {
				if (proxyData != null) {
					try {
						response = readResponse(openConnection(null));
					} catch (Exception e2) {
						cause = e;
					}
				} else {
					cause = e;
				}
			}
			this.callback.onResult(response, cause);
			return Status.OK_STATUS;
		}

		/**
		 * Reads only the first line, which is null for an empty body. The connection is
		 * disconnected even if closing the reader throws.
		 */
		private String readResponse(HttpURLConnection connection) throws IOException {
			connection.connect();
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String result = reader.readLine(); // we're just interested in the first line
				return result;
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} finally {
					connection.disconnect();
				}
			}
		}

		/**
		 * 15-second connect and read timeouts keep a hung server from blocking the job thread
		 * without limit.
		 */
		private HttpURLConnection openConnection(IProxyData proxyData) throws IOException {
			HttpURLConnection connection = ViperCore.getDefault().createURLConnection(this.url, proxyData);
			connection.setConnectTimeout(HTTP_TIMEOUT_MS);
			connection.setReadTimeout(HTTP_TIMEOUT_MS);
			return connection;
		}

	}

	private class NotifySuccessJob extends SafeUIJob {

		public NotifySuccessJob() {
			super("Notify association successful");
			setSystem(true);
		}

		@Override
		protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
			TransNotificationPopup popup = new TransNotificationPopup(new DeliveryBrandingProvider(),
					PlatformUIUtil.getActiveShell(),
					"Connected to vendor.example",
					"Your installation has been successfully linked to vendor.example. Thanks!",
					null,
					new String[]{"OK"});
			popup.setBlockOnOpen(false);
			popup.setSplitLastAction(true);
			popup.open();
			return Status.OK_STATUS;
		}

	}

	/**
	 * A single instance is reused for every poll, and the countdown lives in remainingMillis.
	 */
	private class AssociationCheckJob extends Job {

		private long remainingMillis;

		public AssociationCheckJob() {
			super("Association check");
			setSystem(true);
		}

		/**
		 * Resets the window to five minutes, so a second associate() restarts the countdown.
		 */
		public void scheduleRecheck() {
			synchronized (this) {
				this.remainingMillis = RECHECK_DELAY_MS;
				this.schedule();
			}
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			retrieveStatus();
			try {
				Thread.sleep(POLL_INTERVAL_MS);
			} catch (InterruptedException e) {
				// An interrupt ends polling without rescheduling.
				ViperCore.getDefault().log(e);
				return Status.OK_STATUS;
			}
			if (associationStatus == AssociationStatus.ASSOCIATING
					|| associationStatus == AssociationStatus.RETRIEVING) {
				synchronized (this) {
					// Worked example: 300,000 minus 10,000 per run reaches 0 on the 30th run,
					// which then stops; if the status is still ASSOCIATING it falls back to
					// NOT_ASSOCIATED, while a lingering RETRIEVING just stops.
					this.remainingMillis -= POLL_INTERVAL_MS;
					if (this.remainingMillis > 0) {
						this.schedule();
					} else if (associationStatus == AssociationStatus.ASSOCIATING) {
						setAssociationStatus(AssociationStatus.NOT_ASSOCIATED);
						return Status.OK_STATUS;
					}
				}
			}
			return Status.OK_STATUS;
		}

	}

}
