/*
 * Contract that ties a JSDT compilation unit to its Tern project and file, and supplies what a
 * Tern request needs: name, options and content offset.
 */
package com.privavik.eclipse.javascript.tern.bridge;

import java.util.Map;

import org.eclipse.wst.jsdt.core.IJavaScriptElement;

import tern.ITernFile;
import tern.ITernProject;

public interface ITernFileContext {

    IJavaScriptElement getCompilationUnit();

    boolean isValid();

    ITernProject getProject();
    ITernFile getFile();
    String getFullFileName();
    
    Map<String, Object> getJavaScriptOptions();

    int getContentOffset();
    
    boolean validateWithWarning();

	boolean supportPebble();
}
