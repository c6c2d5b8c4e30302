/*
 * Opens a cheat sheet by id through a new OpenCheatSheetAction on each run call; the no-argument
 * constructor uses the Angular getting-started id.
 */
package com.privavik.eclipse.code.angular.ui.handler;

import org.eclipse.ui.cheatsheets.OpenCheatSheetAction;

public class OpenCheatSheetRunnable implements Runnable {

	private String cheatsheetId;

	public OpenCheatSheetRunnable() {
		this("com.privavik.eclipse.modernweb.angular2.gettingstarted");
	}

	public OpenCheatSheetRunnable(String cheatsheetId) {
		this.cheatsheetId = cheatsheetId;
	}

	@Override
	public void run() {
		OpenCheatSheetAction action = new OpenCheatSheetAction(cheatsheetId);
		action.run();
	}

}
