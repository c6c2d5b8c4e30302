// Stand-in for JavaXPCOM's IAppFileLocProvider (Mozilla embedding; served by no registry): tells the embedding where
// its profile and runtime files are.
package org.mozilla.xpcom;

import java.io.File;

public interface IAppFileLocProvider {

	File getFile(String prop, boolean[] persistent);

	File[] getFiles(String prop);
}
