/*
 * Defines the callbacks a browser meeting reports into, along with small mutable status holders.
 * The default values mean nothing is known yet: device status NA, no chat messages, zero counts
 * and a null activity.
 */
package com.privavik.eclipse.codetogether.av;

public interface IBrowserAVEvents {

	public enum DeviceStatus {
		ON, MUTED, NA
	}

	public static class VideoStatus {
		public DeviceStatus status = DeviceStatus.NA;
	}

	public static class AudioStatus {
		public DeviceStatus status = DeviceStatus.NA;
	}

	public static class ScreenshareStatus {
		public DeviceStatus status = DeviceStatus.NA;
	}

	public static class ChatStatus {
		public boolean messages = false;
		public int unread = 0;
	}

	/**
	 * The activity field stays null and connectedUsers stays at zero until something reports
	 * users.
	 */
	public static class UsersStatus {
		public String activity = null;
		public int connectedUsers = 0;
	}

	public void joinedSession();

	public void usersChanged(UsersStatus status);

	public void videoChanged(VideoStatus status);

	public void audioChanged(AudioStatus status);

	public void screenshareChanged(ScreenshareStatus status);

	public void chatChanged(ChatStatus status);

	public void displayNameChanged(String displayName);

}
