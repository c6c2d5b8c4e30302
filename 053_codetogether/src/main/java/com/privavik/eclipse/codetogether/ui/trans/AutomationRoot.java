/*
 * Holds a root ID. TransCanvas.getAutomationID looks for it as data on ancestor controls and uses
 * it, plus a dot, as a prefix.
 */
package com.privavik.eclipse.codetogether.ui.trans;

public class AutomationRoot {
    private String id;

    public AutomationRoot(String id) {
        this.id = id;
    }

    public String getRoot() {
        return this.id;
    }

}
