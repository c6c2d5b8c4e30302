/*
 * Shows a notification telling the user how many whole seconds instrumentation added to a server's
 * latest deployment, and how to turn it off. It is a Runnable, so the caller decides the thread;
 * ServerPublishListener posts it through the display's asyncExec.
 */
package com.privavik.eclipse.code.livepreview.deploy;

import com.privavik.eclipse.notifications.IMessageCommand;
import com.privavik.eclipse.notifications.NotificationManager;

import java.text.NumberFormat;

public class NotifyInstrumentationImpact implements Runnable {

	private long instrumentationTime;
	private long totalTime;
	private String serverName;

	public NotifyInstrumentationImpact(String serverName, long totalTime, long instrumentationTime) {
		this.serverName = serverName;
		this.totalTime = totalTime;
		this.instrumentationTime = instrumentationTime;
	}
	
	public void run() {
		NumberFormat formatter = NumberFormat.getIntegerInstance();
		
		long instrumentationSeconds = instrumentationTime / 1000;
		// Integer division drops fractions, so the total is raised to at least one second above
		// the instrumentation time. For example, 12,400 ms of instrumentation in 12,900 ms gives
		// 12 and 12, shown as 12s of 13s.
		long totalSeconds = Math.max(totalTime / 1000, instrumentationSeconds + 1);
		String message = "You have CodeLive enabled on [" + serverName
				+ "]. For the latest deployment, the instrumentation time has contributed "
				+ formatter.format(instrumentationSeconds)
				+ "s into a total deployment time of "
				+ formatter.format(totalSeconds)
				+ "s.\n\n";
		message += "While CodeLive gives you additional in-browser integration with your IDE, "
				+ "if this time is impacting your work, "
				+ "simply turn off the CodeLive icon for the server in the Servers view.";

		NotificationManager.getInstance().show(1, null, message, new IMessageCommand[0]);	}

	
}
