/*
 * ExcludeScope with no exclude entries, so only built-in skips apply.
 */
package com.privavik.eclipse.typescript.project.internal;

public class EverythingScope extends ExcludeScope {

    public EverythingScope( TypeScriptProject project ) {
        super( project, new String[0] );
    }
}
