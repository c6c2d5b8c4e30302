package com.privavik.eclipse.webclipse.evergreen.manifest.internal;

import com.privavik.eclipse.webclipse.evergreen.manifest.INotification;
import com.privavik.eclipse.webclipse.evergreen.manifest.INotificationAction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.json.simple.JSONObject;

/**
 * One entry of "notifications2". "from" and "to" are days (yyyy-MM-dd): the notification is shown
 * from the start of "from" until the end of "to". "action" is an object with "label" and "url".
 */
public class Notification implements INotification {

	private static final String DATE_FORMAT = "yyyy-MM-dd"; //$NON-NLS-1$
	private static final long ONE_DAY = 24L * 3600 * 1000;

	private String id;
	private Date from;
	private Date to;
	private String title;
	private String message;
	private INotificationAction action;
	private String eclipseVersion;
	private String javaVersion;

	public Notification(JSONObject json) {
		this.id = (String) json.get("id");
		this.from = parseDate((String) json.get("from"), 0);
		this.to = parseDate((String) json.get("to"), ONE_DAY - 1);
		this.title = (String) json.get("title");
		this.message = (String) json.get("message");
		final JSONObject jsonAction = (JSONObject) json.get("action");
		if (jsonAction != null) {
			action = new INotificationAction() {
				@Override
				public String getLabel() {
					return (String) jsonAction.get("label");
				}

				@Override
				public String getUrl() {
					return (String) jsonAction.get("url");
				}
			};
		}
		this.eclipseVersion = (String) json.get("eclipse-version");
		this.javaVersion = (String) json.get("java-version");
	}

	private static Date parseDate(String day, long offset) {
		if (day == null) {
			return null;
		}
		try {
			return new Date(new SimpleDateFormat(DATE_FORMAT).parse(day).getTime() + offset);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Notification date is not " + DATE_FORMAT + ": " + day, e);
		}
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public Date getFrom() {
		return from;
	}

	@Override
	public Date getTo() {
		return to;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public INotificationAction getAction() {
		return action;
	}

	@Override
	public String getEclipseVersion() {
		return eclipseVersion;
	}

	@Override
	public String getJavaVersion() {
		return javaVersion;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
}
