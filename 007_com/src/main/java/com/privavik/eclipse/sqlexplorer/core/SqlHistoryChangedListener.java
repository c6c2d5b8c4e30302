/*
 * Callback the plug-in invokes after a new statement joins its SQL history.
 */
package com.privavik.eclipse.sqlexplorer.core;

public interface SqlHistoryChangedListener {

    public void changed();

}
