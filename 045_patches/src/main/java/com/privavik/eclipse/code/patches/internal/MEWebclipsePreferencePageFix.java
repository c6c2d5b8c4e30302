/*
 * Extension-point patch that removes the preference pages meant for the other product edition. It
 * picks the edition from the presence of a perspective bundle or from the prefix of the
 * eclipse.product property. It then removes each extension of org.eclipse.ui.preferencePages whose
 * unique or simple identifier starts with the other edition's prefix.
 */
package com.privavik.eclipse.code.patches.internal;

import com.privavik.eclipse.code.patches.IExtensionPointsPatch;
import com.privavik.eclipse.code.patches.IExtensionPointsPatchHelper;
import com.privavik.eclipse.code.patches.PatchesPlugin;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;

public class MEWebclipsePreferencePageFix implements IExtensionPointsPatch {

	@Override
	public void patch(IExtensionPointsPatchHelper helper) {
		IExtensionRegistry reg = helper.getRegistry();
		IExtensionPoint extPt = reg.getExtensionPoint("org.eclipse.ui.preferencePages");
		String productId = System.getProperty("eclipse.product");
		// Either test alone selects the first edition; a missing eclipse.product property counts
		// only as a failed second test.
		boolean isMyEclipse = (PatchesPlugin.getDefault().getBundle("com.privavik.myeclipse.perspective") != null)
				|| ((productId != null) && (productId.startsWith("com.privavik.myeclipse.product.")));
		// For example, with the perspective bundle installed, pages whose ids start with
		// webclipse-spec. are removed and the rest are kept; without the bundle or a matching
		// product id, the other prefix is removed instead.
		String prefixToRemove = isMyEclipse ? "webclipse-spec." : "myeclipse-spec.";
		for (IExtension ext : extPt.getExtensions()) {
			String uniqueId = ext.getUniqueIdentifier();
			String simpleId = ext.getSimpleIdentifier();
			// Both identifiers are checked, and each may be null, so a page is removed if either
			// one carries the prefix.
			if (((uniqueId != null) && uniqueId.startsWith(prefixToRemove))
					|| ((simpleId != null) && simpleId.startsWith(prefixToRemove))) {
				helper.removeExtension(ext);
			}
		}
	}

}
