/*
 * Observer contract for meeting status, registered through BrowserAVService.addListener. It
 * mirrors the per-feature callbacks of IBrowserAVEvents, but in place of joinedSession and
 * displayNameChanged it has a single statusChanged callback that carries a BackendAVStatus.
 */
package com.privavik.eclipse.codetogether.av;

import com.privavik.eclipse.codetogether.av.BrowserAVService.BackendAVStatus;
import com.privavik.eclipse.codetogether.av.IBrowserAVEvents.AudioStatus;
import com.privavik.eclipse.codetogether.av.IBrowserAVEvents.ChatStatus;
import com.privavik.eclipse.codetogether.av.IBrowserAVEvents.ScreenshareStatus;
import com.privavik.eclipse.codetogether.av.IBrowserAVEvents.UsersStatus;
import com.privavik.eclipse.codetogether.av.IBrowserAVEvents.VideoStatus;

public interface IBrowserAVListener {
	public void statusChanged(BackendAVStatus status);

	public void usersChanged(UsersStatus status);

	public void videoChanged(VideoStatus status);

	public void audioChanged(AudioStatus status);

	public void screenshareChanged(ScreenshareStatus status);

	public void chatChanged(ChatStatus status);

}
