// Stand-in for WTP's J2EE tools (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.internal.componentcore;

import java.io.File;
import java.util.zip.ZipFile;

import org.eclipse.jst.jee.util.internal.JavaEEQuickPeek;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;

public class JavaEEBinaryComponentHelper {
	private static final String[][] DESCRIPTORS = { { "META-INF/ejb-jar.xml", "0" }, { "META-INF/application.xml", "1" },
			{ "META-INF/ra.xml", "2" }, { "META-INF/application-client.xml", "3" }, { "WEB-INF/web.xml", "4" },
			{ "META-INF/web-fragment.xml", "6" } };

	/** The module kind of an archive, from the deployment descriptor it holds. */
	public static JavaEEQuickPeek getJavaEEQuickPeek(IVirtualComponent component) {
		File file = component.getAdapter(File.class);
		if (file != null && file.isFile()) {
			try (ZipFile zip = new ZipFile(file)) {
				for (String[] d : DESCRIPTORS) {
					if (zip.getEntry(d[0]) != null) {
						return new JavaEEQuickPeek(Integer.parseInt(d[1]));
					}
				}
				if (file.getName().endsWith(".war")) {
					return new JavaEEQuickPeek(JavaEEQuickPeek.WEB_TYPE);
				}
			} catch (java.io.IOException e) {
				// not a readable archive
			}
		}
		return new JavaEEQuickPeek(JavaEEQuickPeek.UNKNOWN);
	}
}
