/*
 * Queues survey results by survey ID, records each submitted ID in preferences, and sends the
 * whole queue as one JSON POST from a background job. sendSurveyResult queues a result and
 * schedules the job only when a workspace location is set; otherwise sendingPendingSurveys must be
 * called later to schedule it. The job opens a proxy-aware connection, and sendSurveyResults
 * copies the queue under this instance's lock, posts it with system and licence fields, and
 * removes only entries left unchanged after a 200 response. The queue lives only in memory, so
 * unsent results do not survive the process.
 */
package com.privavik.eclipse.startup.survey;

import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.ViperCore;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.startup.StartupPlugin;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.osgi.service.prefs.BackingStoreException;

public class SurveyService {

	/**
	 * System job, hidden from the progress UI, that sends every queued result in a single request;
	 * one instance is created and then rescheduled.
	 */
	public class SendSurveysWithProxiesJob extends Job {

		public SendSurveysWithProxiesJob() {
			super("send-surveys");
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// With nothing queued, no connection is opened at all.
			if (surveysToSend == null || surveysToSend.isEmpty())
				return Status.OK_STATUS;
			try {
				URL url = new URL(SURVEYS_WS_URL);

				IProxyData proxyData = ViperCore.getDefault().getProxyData();
				HttpURLConnection connection = ViperCore.getDefault().createURLConnection(url, proxyData);
				sendSurveyResults(connection);
			} catch (IOException ex) {
				// Failures are only logged as warnings, and the results stay queued for the next
				// scheduling.
				StartupPlugin.log("Unable to send survey results for aggregation", ex, IStatus.WARNING);
			}
			return Status.OK_STATUS;
		}

	}

	private static final String SURVEYS_WS_URL = "https://www.survey-host.example/ws/feedback.php";
	private static final String SURVEYS_PREFERENCE_NODE = "com.privavik.eclipse.survey";
	private static final String SURVEYS_PREFERENCE_KEY = "surveyids";

	private static final SurveyService INSTANCE = new SurveyService();

	private SurveyService() {
	}

	public static SurveyService getInstance() {
		return INSTANCE;
	}

	private Job sendSurveysWithProxiesJob;

	/**
	 * Keyed by survey ID, so a later result for the same ID replaces the queued one. It is created
	 * lazily on the first result and is guarded by this instance's lock.
	 */
	private Map<String, SurveyResult> surveysToSend;

	public void sendSurveyResult(SurveyResult result) {
		synchronized (this) {
			if (surveysToSend == null)
				surveysToSend = new HashMap<String, SurveyResult>();
			surveysToSend.put(result.getSurveyID(), result);
		}
		// without a workspace the results stay queued until the workspace init hook runs
		if (Platform.getInstanceLocation().isSet())
			sendingPendingSurveys();
		// The ID is recorded in preferences whether or not a send was scheduled.
		trackSurvey(result);
	}

	public void trackSurvey(SurveyResult result) {
		// The configuration node is always updated; the instance node is updated only once a
		// workspace location is set.
		trackSurvey(result.getSurveyID(), ConfigurationScope.INSTANCE.getNode(SURVEYS_PREFERENCE_NODE));
		if (Platform.getInstanceLocation().isSet())
			trackSurvey(result.getSurveyID(), InstanceScope.INSTANCE.getNode(SURVEYS_PREFERENCE_NODE));
	}

	/**
	 * Appends the ID to a comma-separated list without checking for duplicates, e.g. "a" then "b"
	 * gives "a,b", and "a" again gives "a,b,a"; a failed flush is silently ignored.
	 */
	private void trackSurvey(String surveyID, IEclipsePreferences node) {
		String surveyIDs = node.get(SURVEYS_PREFERENCE_KEY, null);
		if (surveyIDs == null)
			surveyIDs = surveyID;
		else
			surveyIDs += "," + surveyID;
		node.put(SURVEYS_PREFERENCE_KEY, surveyIDs);
		try {
			node.flush();
		} catch (BackingStoreException ignore) {
		}
	}

	public void sendingPendingSurveys() {
		if (surveysToSend == null || surveysToSend.isEmpty())
			return;

		if (sendSurveysWithProxiesJob == null)
			sendSurveysWithProxiesJob = new SendSurveysWithProxiesJob();
		// Sends after a 2.5 second delay, reusing the single job instance on every call.
		sendSurveysWithProxiesJob.schedule(2500);
	}

	@SuppressWarnings("unchecked")
	private void sendSurveyResults(HttpURLConnection connection) throws ProtocolException, IOException,
			UnsupportedEncodingException {
		connection.setRequestMethod("POST");
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

		String systemUID = LicenseUtil.getSystemUID();
		JSONObject toSend = new JSONObject();
		String systemID = LicenseUtil.getSystemId();
		// systemid and licensee are sent only when non-empty, while systemuid and product are
		// always included.
		if (systemID != null && !systemID.isEmpty())
			toSend.put("systemid", systemID);
		String licensee = LicenseUtil.getCurrentLicensee();
		if (licensee != null && !licensee.isEmpty())
			toSend.put("licensee", licensee);
		toSend.put("systemuid", systemUID);
		toSend.put("product", PrivavikProduct.getCurrentProduct().name().toLowerCase());
		Map<String, SurveyResult> sending;
		synchronized (this) {
			// Works on a copy so new results can be queued while this request is built and sent.
			sending = new HashMap<String, SurveyResult>(surveysToSend);
		}
		JSONArray surveyResponses = new JSONArray();
		for (SurveyResult surveyResult : sending.values()) {
			JSONObject response = new JSONObject();
			response.put("surveyid", surveyResult.getSurveyID());
			String[] answers = surveyResult.getAnswers();
			// Answers are numbered from one, e.g. answers {"yes","no"} become answer1 "yes" and
			// answer2 "no".
			for (int i = 0; i < answers.length; i++) {
				response.put("answer" + (i + 1), answers[i]);
			}
			surveyResponses.add(response);
			// Each send attempt records the ID again, so a result sent more than once appears
			// repeatedly in the tracked lists.
			trackSurvey(surveyResult);
		}
		toSend.put("survey_results", surveyResponses);

		try {
			OutputStream os = connection.getOutputStream();
			try {
				os.write(toSend.toString().getBytes("UTF-8"));
			} finally {
				os.close();
			}
			int response = connection.getResponseCode();
			// Only a 200 removes the sent results from the queue; any other status keeps them for
			// a later send.
			if (response == 200) {
				synchronized (this) {
					// The identity comparison keeps a result queued if its ID was replaced by a
					// newer result during the request.
					for (Map.Entry<String, SurveyResult> entry : sending.entrySet())
						if (surveysToSend.get(entry.getKey()) == entry.getValue())
							surveysToSend.remove(entry.getKey());
				}
			}
		} finally {
			connection.disconnect();
		}
	}

}
