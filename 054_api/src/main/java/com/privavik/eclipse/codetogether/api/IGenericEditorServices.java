/*
 * Maps file names to Eclipse content types and contributes to the workbench perspective.
 */
package com.privavik.eclipse.codetogether.api;

import org.eclipse.core.runtime.content.IContentType;

public interface IGenericEditorServices {

    IContentType[] getContentTypesOf(String fileName);

    boolean available();

    void contributeToPerspective();

}
