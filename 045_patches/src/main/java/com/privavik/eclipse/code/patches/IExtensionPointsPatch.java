/*
 * Contract for code that edits extension points through a helper.
 */
package com.privavik.eclipse.code.patches;

public interface IExtensionPointsPatch {
    void patch(IExtensionPointsPatchHelper helper);
}
