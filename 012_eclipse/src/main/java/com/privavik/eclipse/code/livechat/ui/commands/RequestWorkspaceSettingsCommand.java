/*
 * Sends the workspace settings JSON file, whose path comes from the engine, as a single upload. It
 * reports that path as a status message first, and leaves nothing behind to clean up.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import com.privavik.eclipse.code.core.engine.EngineService;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Path;

public class RequestWorkspaceSettingsCommand extends AbstractSendFileCommand {

	public RequestWorkspaceSettingsCommand() {
		super("Upload CodeMix Settings", "CodeMix settings requested", "settings.json");
	}

	@Override
	protected List<File> prepareFiles() throws Exception {
		// get() blocks until the engine returns the path. Any exception it throws goes up to the
		// caller of prepareFiles.
		String path = EngineService.getEngine().getWorkspaceSettingsJSONPath().get();
		sendStatus("settings stored at " + path);
		File file = new Path(path).toFile();
		return Collections.singletonList(file);
	}

	@Override
	protected void cleanup() {
	}

}
