/*
 * Command handler that schedules the migration notice job showing only its configuration page, and
 * is enabled when a certain dashboard bundle is installed.
 */
package com.privavik.eclipse.theming.ui.actions;

import com.privavik.eclipse.theming.ui.welcome.MigrationNoticeJob;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Platform;

public class MigrateToCodeMixHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// With displayOnlyLastPage true the introduction page is skipped, and forceMigration false
		// goes to the configuration page.
		MigrationNoticeJob job = new MigrationNoticeJob(false, true);
		job.schedule();
		return null;
	}
	
	// enabled only when the Webclipse dashboard bundle is installed
	public boolean isEnabled() {
		boolean hasWebclipse = Platform.getBundle("com.privavik.eclipse.webclipse.dashboard") != null;
		if (!hasWebclipse)
			return false;
		
		return true;
	}
	
}
