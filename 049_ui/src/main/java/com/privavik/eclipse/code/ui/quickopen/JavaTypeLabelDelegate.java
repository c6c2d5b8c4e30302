/*
 * Builds the JDT type icon for a quick-open entry whose action data holds a type-name match.
 */
package com.privavik.eclipse.code.ui.quickopen;

import com.privavik.eclipse.code.core.engine.model.QuickOpenAction;

import org.eclipse.jdt.internal.core.search.JavaSearchTypeNameMatch;
import org.eclipse.jdt.internal.ui.util.TypeNameMatchLabelProvider;
import org.eclipse.swt.graphics.Image;

public class JavaTypeLabelDelegate {

	public static Image getJavaTypeImage(QuickOpenAction quickOpenAction) {
		// A ClassCastException is thrown if the data is not a JavaSearchTypeNameMatch.
		JavaSearchTypeNameMatch match = (JavaSearchTypeNameMatch)quickOpenAction.getAction().getData();
		return TypeNameMatchLabelProvider.getImage(match, 1);		
	}
}
