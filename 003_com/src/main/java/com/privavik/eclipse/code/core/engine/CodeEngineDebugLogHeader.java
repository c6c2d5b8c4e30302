/*
 * Writes a diagnostic header to a debug log: start time, platform bundle, Java runtime, operating
 * system, installation and user directories, product, default charset and locale, then the
 * extension directories found in the core storage location. Failures while listing extensions are
 * written into the log rather than thrown, and the writer is flushed at the end.
 */
package com.privavik.eclipse.code.core.engine;

import com.privavik.eclipse.code.core.CodeCore;

import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.eclipse.core.runtime.Platform;

public class CodeEngineDebugLogHeader {

	public static void writeLogHeader(PrintWriter log) {
		log.print("CodeMix Started at ");
		log.println(new Date().toString());
		
		log.println();
		// If the platform bundle is not installed, this prints null rather than failing.
		log.println("Eclipse " + Platform.getBundle("org.eclipse.platform"));
		log.println("Java " + System.getProperty("java.version") + " / " +
				System.getProperty("java.vendor") + " / " +
				System.getProperty("java.runtime.version"));
		log.println("Operating System " + System.getProperty("os.name") +
				" / " + System.getProperty("os.version") +
				" / " + System.getProperty("os.arch"));
		log.println("Installation " + System.getProperty("osgi.install.area"));
		log.println("User Home " + System.getProperty("user.home"));
		log.println("Product " + System.getProperty("eclipse.product"));
		log.println("Localization " + Charset.defaultCharset() + " / " + Locale.getDefault());
		
		log.println();
		log.println("Code Extensions");
		try {
			File extDir = new File(CodeCore.getCoreStorageLocation(), "extensions");
			if (extDir.isDirectory()) {
				// If listFiles returns null, the sort throws and the outer catch writes the stack
				// trace into the log instead of the listing.
				File[] files = extDir.listFiles();
				// Sorted by name ignoring case so the listing order does not depend on the order
				// listFiles returns.
				Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File o1, File o2) {
						return o1.getName().compareToIgnoreCase(o2.getName());
					}
				});
				for (File next : files) {
					try {
						// Only subdirectories are listed, each with its entry count; an error on
						// one entry is printed and the loop goes on.
						if (next.isDirectory()) {
							log.println("- " + next.getName() + " / " + next.listFiles().length + " children");
						}
					} catch (Exception ex) {
						log.println(ex);
					}
				}
			} else {
				log.println("- does not exist");
			}
		} catch (Exception ex) {
			ex.printStackTrace(log);
		}
		log.flush();
	}
}
