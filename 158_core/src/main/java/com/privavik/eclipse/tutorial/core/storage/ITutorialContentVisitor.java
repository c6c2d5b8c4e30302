/*
 * Receives each stored file of a step along with its step-relative path.
 */
package com.privavik.eclipse.tutorial.core.storage;

import org.eclipse.core.runtime.Path;

public interface ITutorialContentVisitor {
    public void visit(Path targetPath, IContentProvider contentProvider);
}
