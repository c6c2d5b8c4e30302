/*
 * Writes a sorted report of installed extensions into the text file named in the superclass
 * constructor. When the engine reports ready, it asks the extensions service for the installed set
 * and waits up to 20 seconds; on success it returns early. On a timeout, on any other error, or
 * when the engine isn't ready, it falls back to listing the subdirectories of the core storage
 * location's extensions folder and looking each one up by its folder name.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.ui.CodeUI;

import java.io.File;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RequestExtensionsCommand extends AbstractCollectInformationCommand {

	public RequestExtensionsCommand() {
		super("Upload Extensions List", "Extensions list requested", "extensions.txt");
	}

	@Override
	protected void writeContents(PrintWriter log) throws Exception {
		log.println("Code Extensions");
		
		if (EngineService.getEngine().isReady()) {
			try {
				Set<InstalledExtension> installedExtensions = ExtensionsService.getInstance().getInstalledExtensions(true).get(20, TimeUnit.SECONDS);
				// The TreeSet orders lines by plain string comparison and drops exact duplicates;
				// a leading '*' sorts before digits and letters, so disabled extensions are listed
				// first.
				SortedSet<String> sortedInstalled = new TreeSet<String>();
				for (InstalledExtension extension : installedExtensions) {
					// Internal extensions from this one publisher are left out of the report;
					// internal ones from other publishers are kept and tagged.
					if (extension.isInternal() && "vscode".equals(extension.getPublisher()))
						continue;
					String stateText = extension.isEnabled() ? "" : " [disabled]";
					String hlText = extension.isEnabled() ? "" : "*";
					String local = extension.isInternal() ? "[internal]" : "";
					// Example: a disabled internal extension with id a.b and version 1.0 gives
					// "*a.b-1.0[internal] [disabled]".
					sortedInstalled.add(hlText + extension.getId() + "-" + extension.getVersion() + local + stateText);
				}
				
				for (String next : sortedInstalled) {
					log.println(next);
				}
				
				// Returning here skips the directory scan, which only runs after a failure or when
				// the engine isn't ready.
				return;
				
			} catch (TimeoutException e) {
				log.println("Timed out tryng to get extensions from the CodeMix Engine.");
				
			} catch (Exception e) {
				CodeUI.getDefault().log(e);
				log.println("Error trying to get extensions from the CodeMix Engine.");
				
			}
			
		} else {
			log.println("CodeMix Engine is not ready, scanning for local extensions.");
			
		}
		File extDir = new File(CodeCore.getCoreStorageLocation(), "extensions");
		log.println(extDir);
		log.println();
		if (extDir.isDirectory()) {
			File[] files = extDir.listFiles();
			// Case-insensitive name sort, so the fallback listing is alphabetical whatever the
			// case of each folder name.
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File o1, File o2) {
					return o1.getName().compareToIgnoreCase(o2.getName());
				}
			});
			for (File next : files) {
				try {
					if (next.isDirectory()) {
						InstalledExtension extension = ExtensionsService.getInstance().getInstalledExtensionById(next.getName(), true);
						if (extension != null) {
							String stateText = extension.isEnabled() ? "" : " [disabled]";
							String hlText = extension.isEnabled() ? "" : "*";
							log.println(hlText + extension.getId() + "-" + extension.getVersion() + stateText);
						} else {
							// A folder the service doesn't know by id is still reported, with its
							// entry count.
							log.println(next.getName() + " / " + next.listFiles().length + " children");
						}
					}
				} catch (Exception e) {
					// Printing the exception and carrying on keeps one bad folder from ending the
					// whole listing.
					log.println(e);
				}
			}
		} else {
			log.println("- does not exist");
		}
	}

}
