/*
 * Fetches one notice from a remote post endpoint at most once per calendar day, in a delayed
 * background job, optionally loads its featured image, and asks every registered consumer to
 * display it unless its id was shown before. The singleton holds the shared state: the last parsed
 * response, the set of displayed notice ids and the consumer list, all touched from the job
 * thread. Every preference is written to both the instance and configuration scope and read from
 * instance first, falling back to configuration. Consumers must be added before the job runs,
 * since the list is read only when it fires.
 */
package com.privavik.eclipse.code.core.blog;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.JsonUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.graphics.ImageData;
import org.osgi.framework.Bundle;

public class BlogNoticeService {

	/**
	 * Created eagerly at class load, so the constructor reads the displayed-notice ids from
	 * preferences on first use of the class.
	 */
	private static BlogNoticeService instance = new BlogNoticeService();

	/**
	 * Null unless the system property is set; a value replaces the random delay in start, in
	 * milliseconds.
	 */
	private static final Long OVERRIDE_NOTICE_TIME = Long.getLong("override.notice.time"); //$NON-NLS-1$
	private static final String OVERRIDE_LAST_RELEASE_ID = System.getProperty("override.last.release.id", null); //$NON-NLS-1$
	/**
	 * Boolean.getBoolean is true only when the property equals "true", ignoring case; this one
	 * skips the once-per-day check.
	 */
	private static final Boolean ALWAYS_CHECK_NOTICE = Boolean.getBoolean("always.check.notice.blog"); //$NON-NLS-1$
	/**
	 * When true, a notice id already in displayedNotices is shown again.
	 */
	private static final Boolean ALWAYS_DISPLAY_NOTICE = Boolean.getBoolean("always.display.notice.blog"); //$NON-NLS-1$
	/**
	 * When true, start adds a testMode flag to the request query.
	 */
	private static final Boolean ALWAYS_RETURN_NOTICE = Boolean.getBoolean("force.return.notice.blog"); //$NON-NLS-1$

	private static final String BLOG_REQUEST_URL = "https://www.vendor.example/wp-json/codemix/latest-post/"; //$NON-NLS-1$

	/**
	 * Ids of notices already shown, kept in preferences as one comma-joined string.
	 */
	private Set<String> displayedNotices = new HashSet<>();

	IEclipsePreferences instancePrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.core"); //$NON-NLS-1$
	IEclipsePreferences configPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.core"); //$NON-NLS-1$

	private static final String PREF_DISPLAYED_NOTICES = "codemix.blog.displayed.notices"; //$NON-NLS-1$
	private static final String PREF_LAST_CHECK = "codemix.blog.last.check"; //$NON-NLS-1$
	private static final String PREF_NOTICES_ENABLED = "codemix.blog.notices.enabled"; //$NON-NLS-1$
	private static final String PREF_LAST_RELEASE_ID = "codemix.release.last.id"; //$NON-NLS-1$

	List<INoticeConsumer> consumers = new ArrayList<>();

	/**
	 * Set by the job thread after a 200 reply and read through getResponse; stays null until a
	 * fetch parses, and keeps the old value if a later fetch fails.
	 */
	protected BlogNoticeResponse response;

	private BlogNoticeService() {
		populateDisplayedNotices();
	}

	public static BlogNoticeService getInstance() {
		return instance;
	}

	public void start() {
		if (!shouldScheduleCheck())
			return;
		// The delay is fixed here, before the job exists, so each start call draws one random
		// offset.
		Calendar targetScheduletime = getTargetScheduletime();
		StringBuffer buf = new StringBuffer(BLOG_REQUEST_URL);
		buf.append('?');
		if (ALWAYS_RETURN_NOTICE) {
			buf.append("testMode&"); //$NON-NLS-1$
		}
		buf.append("last-release="); //$NON-NLS-1$
		// With no stored release id and no override this sends last-release=0.
		buf.append(getLastReleaseID());
		buf.append("&codemix-version="); //$NON-NLS-1$
		buf.append(getCodeMixVersion());

		final String url = buf.toString();
		Job requestNoticeJob = new Job("Request notice") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					IProxyData proxyData = CodeCore.getDefault().getProxyData();
					HttpURLConnection connection = CodeCore.getDefault().createURLConnection(new URL(url), proxyData);
					int responseCode = connection.getResponseCode();
					// On any other code nothing is parsed and saveLastCheck is skipped, so a later
					// start on the same day schedules again.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						try (InputStreamReader inputStream = new InputStreamReader(connection.getInputStream())) {
							response = JsonUtil.GSON.fromJson(inputStream, BlogNoticeResponse.class);
						}
						// If the image request throws, the catch below leaves response already
						// set, so the notice can still be shown without an image, but the check
						// time is not saved.
						String featuredImageUrl = response.getFeaturedImage();
						if (featuredImageUrl != null) {
							HttpURLConnection imgConnection = CodeCore.getDefault().createURLConnection(new URL(featuredImageUrl), proxyData);
							int imgResponseCode = imgConnection.getResponseCode();
							if (imgResponseCode == HttpURLConnection.HTTP_OK) {
								try (InputStream imgStream = imgConnection.getInputStream()) {
									ImageData imageData = new ImageData(imgStream);
									response.setImageData(imageData);
								}
							}
						}
						saveLastCheck();
					}
				} catch (Exception e) {
					// do nothing
				}
				// Release notices are shown even when blog notices are turned off.
				if (response != null && (response.getRelease() || isBlogNoticesEnabled())) {
					String noticeId = String.valueOf(response.getId());
					// A repeated id returns without calling consumers or writing preferences.
					if (!ALWAYS_DISPLAY_NOTICE && displayedNotices.contains(noticeId)) {
						return Status.OK_STATUS;
					}
					for (INoticeConsumer consumer : consumers) {
						consumer.displayNotice();
					}
					// For a release the id is also stored as the last release id, so the next
					// request reports it.
					markNoticeDisplayed(noticeId, response.getRelease());
				}
				return Status.OK_STATUS;
			}
		};
		requestNoticeJob.setSystem(true);
		// Example: a random offset of 90 minutes gives a delay of about 5,400,000 ms.
		long when = OVERRIDE_NOTICE_TIME != null ? OVERRIDE_NOTICE_TIME : (targetScheduletime.getTimeInMillis() - System.currentTimeMillis());
		requestNoticeJob.schedule(when);
	}

	/**
	 * Allows one check per calendar day before 17:00: -1 means never checked, and a check already
	 * saved today returns false. Example: last check yesterday and now 09:30 gives true; now 17:05
	 * gives false because hour 17 is above 16.
	 */
	private boolean shouldScheduleCheck() {
		if (ALWAYS_CHECK_NOTICE) return true;
		long lastCheck = instancePrefs.getLong(PREF_LAST_CHECK, configPrefs.getLong(PREF_LAST_CHECK, -1));
		Calendar now = Calendar.getInstance();
		if (lastCheck != -1) {
			Calendar lastCheckCalendar = Calendar.getInstance();
			lastCheckCalendar.setTimeInMillis(lastCheck);
			boolean sameDay = now.get(Calendar.DAY_OF_YEAR) == lastCheckCalendar.get(Calendar.DAY_OF_YEAR) &&
					now.get(Calendar.YEAR) == lastCheckCalendar.get(Calendar.YEAR);
			if (sameDay) return false;
		}
		if (now.get(Calendar.HOUR_OF_DAY) > 16) {
			return false; // beyond current schedule time for today
		}
		return true;
	}

	/**
	 * Flush failures are ignored; the values stay in the in-memory nodes.
	 */
	protected void saveLastCheck() {
		long now = System.currentTimeMillis();
		instancePrefs.putLong(PREF_LAST_CHECK, now);
		configPrefs.putLong(PREF_LAST_CHECK, now);
		try {
			instancePrefs.flush();
			configPrefs.flush();
		} catch (Exception e) {
			// do nothing
		}
	}

	public BlogNoticeResponse getResponse() {
		return response;
	}

	/**
	 * Math.random lies in [0, 1), so the offset cast to int is 1 to 240 minutes after now.
	 */
	private Calendar getTargetScheduletime() {
		// randomize scheduling the check
		int additionalRandomMinutes = (int)(Math.random() * 240 + 1); // 4 hours later max

		Date now = new Date();
		Calendar targetScheduletime = Calendar.getInstance();
		targetScheduletime.setTime(now);
		targetScheduletime.add(Calendar.MINUTE, additionalRandomMinutes);				
		return targetScheduletime;
	}

	private void populateDisplayedNotices() {
		// A stored "12, 15" yields the ids "12" and "15" after trimming.
		String value = instancePrefs.get(PREF_DISPLAYED_NOTICES, configPrefs.get(PREF_DISPLAYED_NOTICES, null));
		if (value == null) return;
		for (String next : value.split(",")) { //$NON-NLS-1$
			displayedNotices.add(next.trim());
		}
	}

	private String getLastReleaseID() {
		if (OVERRIDE_LAST_RELEASE_ID != null) return OVERRIDE_LAST_RELEASE_ID;
		// Defaults to "0" when neither scope holds a release id.
		return instancePrefs.get(PREF_LAST_RELEASE_ID, configPrefs.get(PREF_LAST_RELEASE_ID, "0")); //$NON-NLS-1$
	}

	private void markNoticeDisplayed(String id, boolean isrelease) {
		displayedNotices.add(id);
		String value = String.join(",", displayedNotices); //$NON-NLS-1$
		instancePrefs.put(PREF_DISPLAYED_NOTICES, value);
		configPrefs.put(PREF_DISPLAYED_NOTICES, value);
		if (isrelease) {
			instancePrefs.put(PREF_LAST_RELEASE_ID, id);
			configPrefs.put(PREF_LAST_RELEASE_ID, id);
		}
		try {
			instancePrefs.flush();
			configPrefs.flush();
		} catch (Exception e) {
			// do nothing
		}
	}

	public void addNoticeConsumer(INoticeConsumer consumer) {
		consumers.add(consumer);
	}

	public void setNoticesEnabled(boolean enable) {
		instancePrefs.putBoolean(PREF_NOTICES_ENABLED, enable);
		configPrefs.putBoolean(PREF_NOTICES_ENABLED, enable);
		try {
			instancePrefs.flush();
			configPrefs.flush();
		} catch (Exception e) {
			CodeCore.getDefault().log(e);
		}
	}

	public boolean isBlogNoticesEnabled() {
		// Defaults to true when neither scope has the key.
		return instancePrefs.getBoolean(PREF_NOTICES_ENABLED, configPrefs.getBoolean(PREF_NOTICES_ENABLED, true));
	}

	/**
	 * Version of the com.privavik.eclipse.code bundle, sent as codemix-version.
	 */
	private String getCodeMixVersion() {
		Bundle codeCore = Platform.getBundle("com.privavik.eclipse.code"); //$NON-NLS-1$
		return codeCore.getVersion().toString();
	}

}
