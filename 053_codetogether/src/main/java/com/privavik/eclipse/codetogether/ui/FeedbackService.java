/*
 * Singleton that decides, at the end of an explicit session, whether to ask for feedback, and
 * sends the answer. onExplicitSessionEnd records the session type and id, consumes a one-shot
 * ignore flag, and picks the "firstuse" trigger when no first-feedback timestamp exists, or
 * "checkingin" once 21 days have passed since the last one. showFeedbackDialog writes timestamps
 * to both the workspace (instance) and configuration preference scopes, opens the dialog, and
 * posts a JSON rating in a background job. getEclipseVersion supplies the platform version that is
 * sent with it.
 */
package com.privavik.eclipse.codetogether.ui;

import com.codetogether.hq.auth.AuthenticationService;
import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.google.gson.JsonObject;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.osgi.framework.Version;

public class FeedbackService {

	public enum FeedbackType {
		HOST, CLIENT
	};

	private final static FeedbackService instance = new FeedbackService();

	/**
	 * Both keys hold epoch milliseconds in each of the two scopes; -1 is the "absent" default used
	 * by every read.
	 */
	private static final String KEY_LAST_FEEDBACK = "last.feedback";
	private static final String KEY_FIRST_FEEDBACK = "first.feedback";
	// property to show the feedback dialog on every explicit session end
	public static final boolean ALWAYS_SHOW_FEEDBACK = Boolean
			.getBoolean("always.show.codetogether.feedback");
	/**
	 * Added as calendar days by isTimeForMoreFeedback rather than as a fixed millisecond count.
	 */
	private static final int DAYS_BETWEEN_FEEDBACK = 21;

	public static FeedbackService getInstance() {
		return instance;
	}

	/**
	 * feedbackType and uuid are overwritten on each session end and copied into final locals
	 * before the send job is built, so a later session end cannot change a pending payload.
	 */
	private FeedbackType feedbackType;

	private String uuid;
	private boolean ignoreNextFeedbackRequest;

	private FeedbackService() {
	}

	public void onExplicitSessionEnd(FeedbackType feedbackType, String uuid) {
		this.feedbackType = feedbackType;
		this.uuid = uuid;

		IEclipsePreferences workspace = InstanceScope.INSTANCE
				.getNode("com.privavik.eclipse.codetogether.ui");
		IEclipsePreferences configuration = ConfigurationScope.INSTANCE
				.getNode("com.privavik.eclipse.codetogether.ui");

		// The flag is cleared before either branch runs, so it suppresses exactly one session end,
		// even one that would not have shown a dialog.
		boolean ignoreFeedback = ignoreNextFeedbackRequest;
		if (ignoreNextFeedbackRequest)
			ignoreNextFeedbackRequest = false;
		// The first-use check runs first, so the system property forces the "firstuse" trigger
		// every time.
		if (isFirstFeedback(workspace, configuration) || ALWAYS_SHOW_FEEDBACK)
			showFeedbackDialog(workspace, configuration, "firstuse",
					ignoreFeedback);
		else if (isTimeForMoreFeedback(workspace, configuration))
			showFeedbackDialog(workspace, configuration, "checkingin",
					ignoreFeedback);
	}

	private void showFeedbackDialog(IEclipsePreferences workspace,
			IEclipsePreferences configuration, String triggerID,
			boolean ignoreFeedback) {
		// An ignored request returns before any timestamp is written, so suppressed session ends
		// do not restart the 21-day interval.
		if (ignoreFeedback)
			return;

		long now = System.currentTimeMillis();

		// The first-feedback time is set once per scope, while the last-feedback time is updated
		// on every showing, before the dialog opens, so dismissing the dialog still restarts the
		// interval.
		if (workspace.getLong(KEY_FIRST_FEEDBACK, -1) == -1) {
			workspace.putLong(KEY_FIRST_FEEDBACK, now);
		}
		if (configuration.getLong(KEY_FIRST_FEEDBACK, -1) == -1) {
			configuration.putLong(KEY_FIRST_FEEDBACK, now);
		}

		workspace.putLong(KEY_LAST_FEEDBACK, now);
		configuration.putLong(KEY_LAST_FEEDBACK, now);
		// Flush failures are ignored, so the new values may live only in memory for this run.
		try {
			workspace.flush();
			configuration.flush();
		} catch (Exception e1) {
			// ignore
		}

		final String sessionId = uuid;
		final FeedbackType sessionType = feedbackType;
		FeedbackDialog dialog = new FeedbackDialog();

		// The result is read right after open returns, so this relies on open blocking until the
		// dialog closes.
		dialog.open();
		if (dialog.isSendFeedBack()) {
			final String comment = dialog.getComment();
			final String email = dialog.getEmail();
			final boolean thumbsUp = dialog.getThumbState();
			final Job feedback = new Job("Sending Feedback") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						HttpPost postMethod = new HttpPost(
								"https://www.feedback.example/wp-json/restapi/v1/surveys/rating");
						HttpClientBuilder clientBuilder = HttpClientBuilder.create();
			            // The returned context carries the proxy settings and must be passed to
			            // execute with the request.
			            HttpClientContext	httpClientContext = ProjectsAuthenticationService.setupProxies(clientBuilder, postMethod.getURI());
						try (CloseableHttpClient apacheHttpClient = clientBuilder
								.build()) {
						// A bearer header is added only while the service reports authentication;
						// the ctgid header is added only when that lookup returns a value.
						if (ProjectsAuthenticationService.getInstance()
								.isAuthenticated()) {
							postMethod
									.addHeader(
											"Authorization",
											"Bearer "
													+ ProjectsAuthenticationService
															.getInstance()
															.getToken());
						}
						AuthenticationService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).getCtgid()
								.ifPresent(ctgId -> postMethod.addHeader(
										"ctgid",
										ctgId));
						JsonObject obj = new JsonObject();
						// The session values are captured before the dialog opens.
						obj.addProperty("session_id", sessionId);
						obj.addProperty("feedback_type",
								sessionType.name().toLowerCase());
						obj.addProperty("trigger_id", triggerID);
						obj.addProperty("plugin_version",
								CodeTogetherCore.getPluginVersion());
						// A thumbs-up becomes rating 5 and a thumbs-down rating 1.
						obj.addProperty("rating", thumbsUp ? 5 : 1);
						obj.addProperty("ide", "eclipse");
						String eclipseVersion = getEclipseVersion();
						if (eclipseVersion != null)
							obj.addProperty("device_fingerprint", eclipseVersion);
						String commentToSend = comment;
						// Comments of one character or less are dropped, and the email is sent
						// only appended to a comment; comment "ok" with email "x1" yields
						// "ok\nemail: x1", while an email without a comment is not sent.
						if (commentToSend != null && commentToSend.length() > 1) {
							if (email != null && email.length() > 1)
								commentToSend += "\nemail: " + email;
							obj.addProperty("comments", commentToSend);
						}
						postMethod.setEntity(new StringEntity(obj.toString(),
								ContentType.APPLICATION_JSON));
						// A non-200 status and any exception are only logged; the job always
						// returns OK, so send failures never surface as job errors.
						try (CloseableHttpResponse response = apacheHttpClient.execute(postMethod, httpClientContext)) {
						int statusCode = response.getStatusLine()
								.getStatusCode();
						if (statusCode != 200) {
							CodeTogetherCore
									.log("Could not send feedback; received HTTP response "
											+ statusCode);
						}
						}
						}
					} catch (Exception e) {
						CodeTogetherCore.log(
								"Could not send feedback on CodeTogether usage",
								e);
					}
					return Status.OK_STATUS;
				}
			};
			feedback.schedule();
		}
	}

	/**
	 * Public check for callers outside a session end; the system property makes it report true
	 * regardless of stored timestamps.
	 */
	public static boolean isFirstFeedback() {
		if (ALWAYS_SHOW_FEEDBACK) {
			return true;
		}
		IEclipsePreferences workspace = InstanceScope.INSTANCE
				.getNode("com.privavik.eclipse.codetogether.ui");
		IEclipsePreferences configuration = ConfigurationScope.INSTANCE
				.getNode("com.privavik.eclipse.codetogether.ui");
		return isFirstFeedback(workspace, configuration);
	}

	/**
	 * Only counts as first when neither scope holds a timestamp, so a fresh workspace in an
	 * installation that already gave feedback is not treated as first use.
	 */
	private static boolean isFirstFeedback(IEclipsePreferences workspace,
			IEclipsePreferences configuration) {
		if (workspace.getLong(KEY_FIRST_FEEDBACK, -1) == -1
				&& configuration.getLong(KEY_FIRST_FEEDBACK, -1) == -1) {
			return true;
		} else
			return false;
	}

	private boolean isTimeForMoreFeedback(IEclipsePreferences workspace,
			IEclipsePreferences configuration) {
		// Takes the later of the two scopes' times; with neither set the result is -1 and no
		// "checkingin" prompt is due. A last time on day 0 makes it due from just after day 21.
		long lastFeedback = Math.max(workspace.getLong(KEY_LAST_FEEDBACK, -1),
				configuration.getLong(KEY_LAST_FEEDBACK, -1));
		if (lastFeedback > 0) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(lastFeedback);
			cal.add(Calendar.DAY_OF_MONTH, DAYS_BETWEEN_FEEDBACK);
			if (System.currentTimeMillis() > cal.getTimeInMillis())
				return true;
			else
				return false;
		}
		return false;
	}

	/**
	 * Queries the running p2 profile for the platform feature group, takes its highest version and
	 * formats major.minor.micro, dropping any qualifier, so "4.30.0.vX" becomes "4.30.0". Any
	 * failure, including a Throwable, falls through to the bundle version, and null is returned if
	 * that fails too.
	 */
	public static String getEclipseVersion() {
		try {
			IProvisioningAgent agent = (IProvisioningAgent) CodeTogetherCore
					.getService(IProvisioningAgent.SERVICE_NAME);
			IProfileRegistry registry = (IProfileRegistry) agent
					.getService(IProfileRegistry.SERVICE_NAME);
			IProfile profile = registry.getProfile("_SELF_");
			if (profile == null) {
				return null;
			}
			IQueryResult<IInstallableUnit> query = profile
					.query(QueryUtil.createIUQuery("org.eclipse.platform.feature.group"),
							new NullProgressMonitor());
			if (query != null && !query.isEmpty()) {
				// The reversed comparator sorts units in descending order, so the first element is
				// the highest version.
				SortedSet<IInstallableUnit> units = new TreeSet<IInstallableUnit>(
						new Comparator<IInstallableUnit>() {

							@Override
							public int compare(IInstallableUnit o1,
									IInstallableUnit o2) {
								return o2.compareTo(o1);
							}
						});
				units.addAll(query.toSet());
				if (!units.isEmpty()) {
					try {
						org.osgi.framework.Version version = org.osgi.framework.Version
								.parseVersion(units.iterator().next()
										.getVersion().toString());
						return MessageFormat.format("{0}.{1}.{2}",
								String.valueOf(version.getMajor()),
								String.valueOf(version.getMinor()),
								String.valueOf(version.getMicro()));
					} catch (Exception e) {
					}
				}
			}
		} catch (Throwable e) {
		}
		// try legacy method
		try {
			// A missing platform bundle makes getBundle return null, which throws here and yields
			// null.
			Version version = Platform.getBundle("org.eclipse.platform")
					.getVersion();
			return MessageFormat.format("{0}.{1}.{2}", String.valueOf(version.getMajor()), String.valueOf(version.getMinor()),
					String.valueOf(version.getMicro()));
		} catch (Exception e1) {
			return null;
		}
	}

	public void setIgnoreNextFeedbackRequest(boolean ignoreNextFeedbackRequest) {
		this.ignoreNextFeedbackRequest = ignoreNextFeedbackRequest;
	}

}
