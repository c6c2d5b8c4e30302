// Stand-in for the Tern IDE UI plug-in (tern.eclipse.ide.ui), which no registry serves: the icons of Tern modules; the
// module icons are not shipped, so a module has none (null: the menu item shows its text alone).
package tern.eclipse.ide.ui;

import org.eclipse.swt.graphics.Image;

import tern.server.ITernModule;

public class TernDescriptorManager {

	public Image getImage(ITernModule module) {
		return null;
	}
}
