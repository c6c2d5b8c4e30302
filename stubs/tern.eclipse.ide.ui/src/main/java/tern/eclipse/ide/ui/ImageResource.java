// Stand-in for the Tern IDE UI plug-in (tern.eclipse.ide.ui), which no registry serves: the plug-in's images by key. No
// Tern icons ship, so there is no image for a key (actions show their text).
package tern.eclipse.ide.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class ImageResource {

	public static Image getImage(String key) {
		return null;
	}

	public static ImageDescriptor getImageDescriptor(String key) {
		return null;
	}
}
