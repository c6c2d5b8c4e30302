/*
 * Opens an Eclipse cheat sheet by id, using the Angular getting-started id when none is given.
 * Subclasses call run to do the actual opening.
 */
package com.privavik.eclipse.modernweb.angular2.ui.handler;

import org.eclipse.ui.cheatsheets.OpenCheatSheetAction;

public class OpenCheatSheetRunnable implements Runnable {

	private String cheatsheetId;

	public OpenCheatSheetRunnable() {
		cheatsheetId = "com.privavik.eclipse.modernweb.angular2.gettingstarted";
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
