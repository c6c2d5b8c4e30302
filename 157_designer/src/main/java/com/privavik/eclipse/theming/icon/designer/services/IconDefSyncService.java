/*
 * Uploads the user's customized icon definitions to a remote server, then uploads the images the
 * server reports as missing, both as background Eclipse jobs. sendIconDefinitions schedules a job
 * that posts every replacement whose JSON status is CUSTOMIZED in a multipart request, along with
 * a token and a logging id. On HTTP 200 that job marks the definitions synced and parses the
 * response into an array of missing icons. A job listener then starts a second job that posts up
 * to 20 of those images as PNG files per pass, rescheduling itself every 30 seconds while entries
 * remain or after a failure. The two jobs share the missing-icon array and the list of sent keys
 * through fields of this instance, so the sender depends on the definition job having run first.
 */
package com.privavik.eclipse.theming.icon.designer.services;

import com.privavik.eclipse.theming.core.ThemingCorePlugin;
import com.privavik.eclipse.theming.core.services.ImageReplacementCandidate;
import com.privavik.eclipse.theming.core.services.ImageReplacementKey;
import com.privavik.eclipse.theming.core.services.ImageReplacementService;
import com.privavik.eclipse.webicons.IconDefinition;
import com.privavik.pulse.client.trans.ui.DeliveryBrandingProvider;
import com.privavik.pulse.client.trans.ui.TransNotificationPopup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

@SuppressWarnings("restriction")
public class IconDefSyncService  {

	/**
	 * The env helper picks the test or production endpoint from a flag fixed when that helper
	 * class loads.
	 */
	private final String SYNC_JSON_UPLOAD_SERVICE_URL = IconsDesignerEnvHelper.getJsonUploadURL();	
	private final String SYNC_ICON_UPLOAD_SERVICE_URL = IconsDesignerEnvHelper.getIconUploadURL();
	
	private static final String SYNC_JOB_NAME = "Sync with iconvendor.example server";

	//we're keeping track here of which base image keys we will attempt to send icon images for if we find out there are missing icons on the server
	private List<ImageReplacementKey> theSentToServerImgKeys;

	/**
	 * Missing icons returned by the server after a successful definition upload, each holding a
	 * bundle and a path. The sender job removes entries as it takes them and puts them back when a
	 * pass fails.
	 */
	private JSONArray theMissingIconsArray;
	
	/**
	 * Set only when the server reports missing icons; the job listener reads and clears it, so
	 * each definition sync triggers the sender at most once.
	 */
	private boolean theSendMissingIconsFlag;
	
	private IconDefSyncJob theIconDefSyncJob;
	/**
	 * Created on first need and then reused by later syncs.
	 */
	private IconSenderJob theIconSenderJob;

	/**
	 * The listener is attached before scheduling so its done callback is sure to see the result of
	 * this run.
	 */
	public void sendIconDefinitions() {
		theIconDefSyncJob = new IconDefSyncJob(SYNC_JOB_NAME);		
		theIconDefSyncJob.addJobChangeListener(new IconDefJobChangeAdapter());
		theIconDefSyncJob.schedule();
	}
	
	private void sendMissingIcons() {
		if (theIconSenderJob == null) {
			theIconSenderJob = new IconSenderJob(SYNC_JOB_NAME);
		}
		theIconSenderJob.schedule();
	}
	
	private class IconDefSyncJob extends Job {

		public IconDefSyncJob(String name) {
			super(name);
		}

		protected IStatus run(IProgressMonitor monitor) {
			return syncDefinitions();
		}
		
		/**
		 * When no definition is CUSTOMIZED, no request is made and OK is returned, which leaves
		 * the missing-icon flag as it was.
		 */
		protected IStatus syncDefinitions() {
			HttpPost aHTTPPost = null;
			IStatus status = Status.OK_STATUS;
			try {
				JSONArray anOutgoingJSONArray = getOutgoingDefinitions();
				if (anOutgoingJSONArray.size() > 0) { //atleast one definition to sync with the Icons server
					HttpClient aHTTPClient = ConnectionUtil.getHttpClient();
					aHTTPPost = new HttpPost(SYNC_JSON_UPLOAD_SERVICE_URL);
					setupRequest(aHTTPPost);

					MultipartEntityBuilder anMPEntityBuilder = MultipartEntityBuilder.create();
					String anOutgoingJSONStr = anOutgoingJSONArray.toJSONString();
					// All three parts share one field name and are told apart by their file names:
					// the JSON array, the token and the logging id.
					anMPEntityBuilder.addBinaryBody("anUploadList",anOutgoingJSONStr.getBytes(), ContentType.APPLICATION_JSON, "JSON_ARRAY");
					
					//adding token part
					String aJWT = IconDefSecurityService.getInstance().getEndUserToken();
					anMPEntityBuilder.addBinaryBody("anUploadList", aJWT.getBytes(), ContentType.APPLICATION_FORM_URLENCODED, "JWT");
					
					//adding logging id
					String aLoggingId = IconDefSecurityService.getInstance().getTheLoggingId();
					anMPEntityBuilder.addBinaryBody("anUploadList", aLoggingId.getBytes(), ContentType.APPLICATION_FORM_URLENCODED, "LOGGING_ID");
					
					HttpEntity aBinaryEntity = anMPEntityBuilder.build();											
					
					aHTTPPost.setEntity(aBinaryEntity);
					HttpResponse aHTTPResponse = aHTTPClient.execute(aHTTPPost);
					int aStatusCode = aHTTPResponse.getStatusLine().getStatusCode();
					// Only 200 marks definitions synced. 403 clears the stored authentication and
					// prompts on the UI thread but still returns OK. 407 and any other code become
					// IOExceptions, caught below and reported as an ERROR status.
					if (aStatusCode == 200) {
						//all definitions were successfully synced, so we can mark them as NOT needing to be synced with the server.
						ImageReplacementService.getInstance().updateDefinitionsSyncedWithServer(anOutgoingJSONArray);
						
						InputStreamReader anInputStream = new InputStreamReader(aHTTPResponse.getEntity().getContent(), "UTF-8");
						// The body must parse as a JSON array; a parse failure or a different JSON
						// type ends in the catch block and an ERROR status.
						theMissingIconsArray = (JSONArray) new JSONParser().parse(anInputStream);
						if (theMissingIconsArray.size() > 0) { //there are missing icons
							theSendMissingIconsFlag = true;
						}
						
						//everything went fine, so we just send a notification to the user saying the defs were successfully synced
						notifySuccessfulSync(anOutgoingJSONArray.size());

					} else if (aStatusCode == 403) { 
						//the credentials are no longer valid, so the authentication must be redone
						Display aDefDisplay = Display.getDefault();
						// The preference reset and dialog run on the UI thread because this job
						// runs in the background.
						aDefDisplay.asyncExec(new Runnable() {
							public void run() {
								IconDefSecurityService.getInstance().cleanSuccessfulAuthPreference();
								MessageDialog.openInformation(aDefDisplay.getActiveShell(), "Authentication Required",
										"The provided credentials are no longer valid, please try again for authentication.");
							};
						});
					} else if (aStatusCode == 407) {
						String a407Message = "A connection could not be established to iconvendor.example. It appears as though either proxy credentials are wrong or your login on iconvendor.example has changed.  Check credentials and try again";
						throw new IOException(a407Message);
					} else {
						throw new IOException("Unexpected error talking to the iconvendor.example Icons server [" + aHTTPResponse.getStatusLine() + "]");
					}
				}
			} catch (Exception e) {
				ThemingCorePlugin.getDefault().log(e);
				status = new Status(IStatus.ERROR, "com.privavik.eclipse.theming.core", e.getMessage(), e);
			} finally {
				// Releases the connection whether the request succeeded or threw.
				if (aHTTPPost != null) {
					aHTTPPost.releaseConnection();
				}
			}
			return status;
		}
		
		private void notifySuccessfulSync(final int aDefinitionsNumber) {
			// Runs on the display thread and falls back to the display's active shell when no
			// workbench window is active.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					IWorkbenchWindow aWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					Shell aShell = (aWindow != null) ? aWindow.getShell() : Display.getDefault().getActiveShell();
					String aTitle = "Successful Sync";
					String aMessage = Integer.valueOf(aDefinitionsNumber)
							+ " custom definitions were successfully sent to the iconvendor.example server";
					Image anImage = PlatformUI.getWorkbench().getSharedImages()
							.getImageDescriptor(ISharedImages.IMG_ELCL_SYNCED).createImage();
					String[] aLabelsArr = new String[] { "Ok" };
					TransNotificationPopup theDirectToSyncPopup = new TransNotificationPopup(
							new DeliveryBrandingProvider(), aShell, aTitle, aMessage, anImage, aLabelsArr);
					theDirectToSyncPopup.open();
				}
			});		
		}
		
		/**
		 * Rebuilds the sent-key list on each call. The sender later uploads only images whose keys
		 * appear here, so a path the server asks for that was not in this sync gets no image.
		 */
		protected JSONArray getOutgoingDefinitions() throws IOException, ParseException {
			JSONArray anOutgoingJSONArray = new JSONArray();
			theSentToServerImgKeys = new ArrayList<ImageReplacementKey>();
			Map<ImageReplacementKey, IconDefinition> replacements = ImageReplacementService.getInstance()
					.getReplacements();
			if (replacements != null) {
				for (Map.Entry<ImageReplacementKey, IconDefinition> nextEntry : replacements.entrySet()) {
					JSONObject aJsonObject = nextEntry.getValue().getJSONDefinition();
					// The match ignores case, so "customized" qualifies; a missing status gives
					// null, which never matches.
					if (ImageReplacementService.DefinitionStatus.CUSTOMIZED.name().equalsIgnoreCase((String) aJsonObject.get("status"))) {
						anOutgoingJSONArray.add(aJsonObject);
						theSentToServerImgKeys.add(nextEntry.getKey());
					}
				}
				return anOutgoingJSONArray;
			} else {
				return anOutgoingJSONArray;
			}
		}
	}

	private class IconSenderJob extends Job {

		/**
		 * With 45 missing entries and no failures, the job posts 20, then 20, then 5, with about
		 * 30 seconds between passes.
		 */
		public static final int MAX_NUMBER_OF_ICONS_TO_SEND = 20;
		public static final long NEXT_ATTEMPT_SCHEDULE_TIME = 30000L; //half a minute

		public IconSenderJob(String name) {
			super(name);
		}

		protected IStatus run(IProgressMonitor monitor) {
			return sendMissingIcons();
		}
		
		/**
		 * Takes up to 20 entries from the shared array, adds one PNG part per entry that has a
		 * candidate, and posts them in one request. It schedules itself again when entries remain
		 * or anything fails.
		 */
		protected IStatus sendMissingIcons() {
			IStatus status = Status.OK_STATUS;
			HttpPost aHTTPPost = null;
			boolean aShouldAttemptAgainFlag = false;
			List<JSONObject> aTakenIcons = new ArrayList<JSONObject>();
			try {
				HttpClient aHTTPClient = ConnectionUtil.getHttpClient();				
				aHTTPPost = new HttpPost(SYNC_ICON_UPLOAD_SERVICE_URL);
				setupRequest(aHTTPPost);

				MultipartEntityBuilder anMPEntityBuilder = MultipartEntityBuilder.create();
				boolean aShouldSendToServerFlag = false;
				int aSize = theMissingIconsArray.size();
				aSize = (aSize > MAX_NUMBER_OF_ICONS_TO_SEND)? MAX_NUMBER_OF_ICONS_TO_SEND : aSize;  
				ImageLoader anImgLoader = new ImageLoader();
				// Walks downward from aSize-1 to 0 so each removal leaves the lower indices still
				// to be taken unshifted; with 25 entries it removes indices 19 to 0 and leaves the
				// last 5.
				for (int i = aSize -1; i >= 0; i--) {					
					// Each taken entry is recorded so the catch block can put it back if the pass
					// fails.
					JSONObject aJsonObject = (JSONObject)theMissingIconsArray.remove(i);
					aTakenIcons.add(aJsonObject);
					String anIconPath = (String)aJsonObject.get("path");
					String anIconBundle = (String)aJsonObject.get("bundle");
					ImageReplacementKey aRequiredImgKey = new ImageReplacementKey(anIconBundle, anIconPath);
					ImageReplacementCandidate anImgCandidate = getRepCandidateForImgKey(aRequiredImgKey);
					// An entry whose key was not sent in the last sync gets no part; on a
					// successful pass it is dropped, not retried.
					if (anImgCandidate != null) {
						// Bundle "a" with path "/icons/x.png" gives the part file name
						// "a_icons_x.png".
						String anIconName = anIconBundle + anIconPath.replaceAll("/", "_");
						Image anOriginalImg = anImgCandidate.getCachedOriginalImage();
						ContentBody aContentBody = getFilebody(anOriginalImg,anIconName, anImgLoader);
						anMPEntityBuilder.addPart("anImagesList",aContentBody);
						aShouldSendToServerFlag = true;
					}					
				}
				
				// If no part was added, nothing is posted, yet the taken entries stay removed.
				if (aShouldSendToServerFlag) {
					HttpEntity aBinaryEntity = anMPEntityBuilder.build();											

					aHTTPPost.setEntity(aBinaryEntity);
					HttpResponse aHTTPResponse = aHTTPClient.execute(aHTTPPost);
					if (aHTTPResponse.getStatusLine().getStatusCode() != 200) {
						throw new IOException("Unexpected response code sending icons [" + aHTTPResponse.getStatusLine() + "]");
					}
				}
				aShouldAttemptAgainFlag = (theMissingIconsArray.size() > 0);
			} catch (Exception e) {
				ThemingCorePlugin.getDefault().log(e);
				status = new Status(IStatus.ERROR, "com.privavik.eclipse.theming.core", e.getMessage(), e);
				// Any failure also reschedules, and the entries taken out in this pass go back
				// into the array for the next attempt.
				theMissingIconsArray.addAll(aTakenIcons);
				aShouldAttemptAgainFlag = true;
			} finally {				
				if (aHTTPPost != null) {
					aHTTPPost.releaseConnection();
				}
				if (aShouldAttemptAgainFlag) { //we'll attempt again in half a minute for good measure
					this.schedule(NEXT_ATTEMPT_SCHEDULE_TIME);
				}
			}
			return status;
		}
		
		/**
		 * Encodes the image as PNG into a temp file that is deleted when the JVM exits, and wraps
		 * it as an octet-stream part named after the icon. The shared loader is reused by
		 * overwriting its data on each call.
		 */
		private ContentBody getFilebody(Image anOriginalImg, String anIconName, ImageLoader anImgLoader) throws Exception {
			File aTmpImgFile = File.createTempFile("icon-des", null);
			aTmpImgFile.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(aTmpImgFile);
			anImgLoader.data = new ImageData[] { anOriginalImg.getImageData() };
			anImgLoader.save(fos, SWT.IMAGE_PNG);
			fos.close();
			ContentBody aContentBody = new FileBody(aTmpImgFile, ContentType.APPLICATION_OCTET_STREAM, anIconName);
			return aContentBody;
		}
						
		/**
		 * Returns a candidate only when the key was among those sent in the last definition sync,
		 * and null otherwise.
		 */
		public ImageReplacementCandidate getRepCandidateForImgKey(ImageReplacementKey aRequiredImgKey) {
			ImageReplacementCandidate aRepCandidate = null;
			for (ImageReplacementKey anImgKey : theSentToServerImgKeys) {
				if (anImgKey.equals(aRequiredImgKey)) {
					aRepCandidate = ImageReplacementService.getInstance().getCandidateFor(anImgKey);
					break;
				}
			}
			return aRepCandidate;
		}		
	}	
	
	private class IconDefJobChangeAdapter extends JobChangeAdapter {
		
		//once we've finished synching JSON definitions, then we need to send the icons if the response from the server indicates there are missing ones.
		public void done(IJobChangeEvent event) {
			// Runs when the definition job ends. Icons are sent only if that job returned OK and
			// the flag is set, and the flag is cleared first.
			if (event.getResult().isOK()) {
				if (theSendMissingIconsFlag) {
					theSendMissingIconsFlag = false;
					sendMissingIcons();				
				}				
			}
		}
	}
	
	/**
	 * Connect, socket read and pooled-connection wait all time out after 30 seconds.
	 */
	protected void setupRequest(HttpRequestBase request) {
		RequestConfig.Builder requestConfig = RequestConfig.custom();
		int aConnectionTimeOutMillis = 30000;
		requestConfig.setSocketTimeout(aConnectionTimeOutMillis).setConnectTimeout(aConnectionTimeOutMillis)
				.setConnectionRequestTimeout(aConnectionTimeOutMillis);

		request.setConfig(requestConfig.build());
	}
}
