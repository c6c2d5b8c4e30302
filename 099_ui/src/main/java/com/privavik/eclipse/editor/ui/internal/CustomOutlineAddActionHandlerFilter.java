/*
 * Hides any action handler whose id starts with "Sapphire.Add." unless it is a custom outline add
 * handler, and every other handler passes.
 */
package com.privavik.eclipse.editor.ui.internal;

import org.eclipse.sapphire.ui.SapphireActionHandler;
import org.eclipse.sapphire.ui.SapphireActionHandlerFilter;

public class CustomOutlineAddActionHandlerFilter extends SapphireActionHandlerFilter {

	@Override
	public boolean check( final SapphireActionHandler handler ) {
		if( handler.getId().startsWith( "Sapphire.Add." ) && //$NON-NLS-1$
			!( handler instanceof CustomOutlineNodeAddActionHandlerFactory.AbstractActionHandler ) ) {
			return false;
		}
		return true;
	}

}
