/*
 * Sends the bundles.info file of the simpleconfigurator from the OSGi configuration area as it is,
 * without copying or deleting it.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public class RequestBundlesInfoCommand extends AbstractSendFileCommand {

	public RequestBundlesInfoCommand() {
		super("Upload Bundles.info", "bundles.info file requested", "bundles.info");
	}

	@Override
	protected List<File> prepareFiles() throws Exception {
		// The property holds a URL, with the relative "file:configuration/" as fallback; only its
		// path part is used, e.g. "/opt/app/configuration/".
		URL url = new URL(System.getProperty("osgi.configuration.area",
				"file:configuration/"));
		File file = new File(url.getPath(), "org.eclipse.equinox.simpleconfigurator/bundles.info");
		if (!file.exists()) {
			// A missing file raises an exception, which the send flow turns into "Send Failed".
			throw new FileNotFoundException(file.toString());
		}
		return Collections.singletonList(file);
	}

	@Override
	protected void cleanup() {
		// nothing to do
	}


}
