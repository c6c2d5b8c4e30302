/*
 * Base for transparency dialog actions, with shouldClose answering true unless a subclass
 * overrides it.
 */
package com.privavik.eclipse.code.ui.format;

public abstract class BaseFormatTransparencyDialogAction implements IFormatTransparencyDialogAction {

    @Override
    public boolean shouldClose() {
        return true;
    }

}
