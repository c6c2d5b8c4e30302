/*
 * Commands sent to the browser meeting, reached through BrowserAVService.controller(), which is
 * empty outside a session. MeetingDetails is a plain field holder passed to startMeeting.
 */
package com.privavik.eclipse.codetogether.av;

public interface IBrowserAVService {
	public static class MeetingDetails {
		public String id;
		public String displayName;
		public String ideName;
	}

	public void startMeeting(MeetingDetails details);

	public void setAudioMuted(boolean muted);

	public void setDisplayName(String displayName);

	public void setVideoMuted(boolean muted);

	public void stopScreensharing();

	public void revealChat();

	public void endMeeting();
}
