// Stand-in for the Mozilla-embedding browser widget base of a patched SWT (served by no registry). The engine is not
// rebuilt: the widget shows pages in SWT's own Browser when the platform has one; see MozillaBrowser.
package org.eclipse.swt.browser;

import java.io.File;
import java.io.FileFilter;

import org.eclipse.swt.widgets.Composite;
import org.mozilla.xpcom.IAppFileLocProvider;

public abstract class AbstractMozillaBrowser extends Composite {

	/** Whether the Mozilla embedding has been started in this VM. */
	public static boolean mozilla = false;

	/** Prefix of the temporary profile folders of the embedding. */
	static final String PROFILE_PREFIX = "swt-mozilla-"; //$NON-NLS-1$

	protected AbstractMozillaBrowser(Composite parent, int style) {
		super(parent, style);
	}

	/** Points the embedding at its runtime folder (GRE) and its profile folder. */
	public static class LocationProvider implements IAppFileLocProvider {
		private final File grePath;
		private final File profilePath;

		public LocationProvider(File grePath, File profilePath) {
			this.grePath = grePath;
			this.profilePath = profilePath;
		}

		public File getFile(String prop, boolean[] persistent) {
			if (persistent != null && persistent.length > 0)
				persistent[0] = true;
			return prop != null && prop.startsWith("Prof") ? profilePath : grePath; //$NON-NLS-1$
		}

		public File[] getFiles(String prop) {
			return new File[] { grePath };
		}
	}

	/** Accepts the profile folders that earlier embeddings left in the temporary folder. */
	public static class TemporaryProfileFileFilter implements FileFilter {
		public boolean accept(File file) {
			return file.isDirectory() && file.getName().startsWith(PROFILE_PREFIX);
		}
	}
}
