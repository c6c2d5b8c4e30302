/*
 * Contract returning an InputStream looked up by a name.
 */
package com.privavik.eclipse.code.patches;

import java.io.InputStream;

public interface IClassReplacementRootLoader {
    InputStream getInputStream(String name);
}
