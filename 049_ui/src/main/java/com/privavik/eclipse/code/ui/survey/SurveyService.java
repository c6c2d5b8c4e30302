/*
 * Queues survey results by survey ID in a map shared with a background system job. The job sends
 * every queued result in one JSON POST, and it removes only the results that are still unchanged,
 * and only when the server answers HTTP 200. Each submitted ID is also appended to a
 * comma-separated preference list in configuration scope, and in instance scope when an instance
 * location is set. Changes to the map happen under the service's own lock, and calling
 * sendingPendingSurveys again retries whatever is still queued.
 */
package com.privavik.eclipse.code.ui.survey;

import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.ui.CodeUI;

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
	 * Reads the core plugin and its proxy data once, at construction; if that throws, viperCore
	 * stays null and every run returns without sending.
	 */
	public class SendSurveysWithProxiesJob extends Job {

		private IProxyData proxyData;
		private ViperCore viperCore;

		public SendSurveysWithProxiesJob() {
			super("send-surveys");
			// As a system job it is kept out of the normal progress display.
			setSystem(true);
			try {
				viperCore = ViperCore.getDefault();
				proxyData = viperCore.getProxyData();
			} catch (Exception ex) {
				// ignore
			}
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// An empty queue or an unavailable core finishes with OK status and makes no network
			// call.
			if (surveysToSend == null || surveysToSend.isEmpty())
				return Status.OK_STATUS;

			if (viperCore == null)
				return Status.OK_STATUS;

			try {
				URL url = new URL(SURVEYS_WS_URL);
				HttpURLConnection connection = viperCore.createURLConnection(url, proxyData);
				sendSurveyResults(connection);
			} catch (IOException e) {
				// An I/O failure is logged as a warning while the job still returns OK; the queue
				// keeps its results for a later retry.
				CodeUI.getDefault().log("Unable to send survey results for aggregation", e, IStatus.WARNING);
			}

			return Status.OK_STATUS;
		}
	}

	private static final String SURVEYS_WS_URL = "https://feedback.example/ws/feedback.php";
	private static final String SURVEYS_PREFERENCE_NODE = "com.privavik.eclipse.survey";
	private static final String SURVEYS_PREFERENCE_KEY = "surveyids";

	private static final SurveyService INSTANCE = new SurveyService();

	/**
	 * Created lazily on the first submission; because it is keyed by ID, a newer unsent result for
	 * the same survey replaces the older one.
	 */
	private Map<String, SurveyResult> surveysToSend;
	/**
	 * Created once and reused by every later call to sendingPendingSurveys.
	 */
	private Job sendSurveysWithProxiesJob;

	private SurveyService() {
		super();
	}

	public static SurveyService getInstance() {
		return INSTANCE;
	}

	public void sendSurveyResult(SurveyResult result) {
		synchronized (this) {
			if (surveysToSend == null)
				surveysToSend = new HashMap<String, SurveyResult>();

			surveysToSend.put(result.getSurveyID(), result);
		}

		// Scheduling happens outside the lock, after the result is already queued.
		sendingPendingSurveys();

		trackSurvey(result);
	}

	public void trackSurvey(SurveyResult result) {
		trackSurvey(result.getSurveyID(), ConfigurationScope.INSTANCE.getNode(SURVEYS_PREFERENCE_NODE));
		if (Platform.getInstanceLocation().isSet())
			trackSurvey(result.getSurveyID(), InstanceScope.INSTANCE.getNode(SURVEYS_PREFERENCE_NODE));
	}

	private void trackSurvey(String surveyID, IEclipsePreferences node) {
		// For example, a stored value "a" plus the ID "b" becomes "a,b"; existing entries are not
		// checked, so an ID tracked twice appears twice.
		String surveyIDs = node.get(SURVEYS_PREFERENCE_KEY, null);
		if (surveyIDs == null)
			surveyIDs = surveyID;
		else
			surveyIDs += "," + surveyID;
		node.put(SURVEYS_PREFERENCE_KEY, surveyIDs);
		try {
			// If the flush fails, the new value may exist only in memory.
			node.flush();
		} catch (BackingStoreException e) {
			// ignore
		}
	}

	public void sendingPendingSurveys() {
		if (surveysToSend == null || surveysToSend.isEmpty())
			return;

		if (sendSurveysWithProxiesJob == null)
			sendSurveysWithProxiesJob = new SendSurveysWithProxiesJob();

		// The job waits 2500 ms before it runs.
		sendSurveysWithProxiesJob.schedule(2500);
	}

	private void sendSurveyResults(HttpURLConnection connection)
			throws ProtocolException, IOException, UnsupportedEncodingException {
		connection.setRequestMethod("POST");
		connection.setConnectTimeout(15 * 1000);
		connection.setReadTimeout(15 * 1000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

		String systemUID = LicenseUtil.getSystemUID();
		JSONObject toSend = new JSONObject();
		String systemID = LicenseUtil.getSystemId();
		if (systemID != null && !systemID.isEmpty())
			toSend.put("systemid", systemID);
		String licensee = LicenseUtil.getCurrentLicensee();
		if (licensee != null && !licensee.isEmpty())
			toSend.put("licensee", licensee);
		// Unlike systemid and licensee, which are added only when non-empty, systemuid is always
		// put.
		toSend.put("systemuid", systemUID);
		toSend.put("product", "codemix");

		Map<String, SurveyResult> sending;
		synchronized (this) {
			// The copy lets the network write run without holding the lock, while new submissions
			// keep going to the live map.
			sending = new HashMap<String, SurveyResult>(surveysToSend);
		}
		JSONArray surveyResponses = new JSONArray();
		for (SurveyResult surveyResult : sending.values()) {
			JSONObject response = new JSONObject();
			response.put("surveyid", surveyResult.getSurveyID());
			String[] answers = surveyResult.getAnswers();
			for (int i = 0; i < answers.length; i++) {
				// Answers are numbered from 1, so {"x","y"} becomes answer1="x", answer2="y".
				response.put("answer" + (i + 1), answers[i]);
			}
			surveyResponses.add(response);

			// Every result included in this request is tracked again, in both scopes.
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

			// Only HTTP 200 removes the sent results from the queue. Any other code, or an
			// IOException, keeps every result for the next send.
			int response = connection.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				synchronized (this) {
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
