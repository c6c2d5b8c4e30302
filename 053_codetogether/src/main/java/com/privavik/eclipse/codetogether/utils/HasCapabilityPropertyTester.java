/*
 * Answers true only when the receiver is a workspace file, at least one client session is active,
 * the file's location resolves through EFS to an IClFileStore, and that store supports the tested
 * property name. Any other receiver, or a CoreException during the lookup, gives false.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.codetogether.api.IClFileStore;
import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public class HasCapabilityPropertyTester extends PropertyTester {
  @Override
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    if (receiver instanceof IFile) {
      IFile file = (IFile) receiver;
      try {
        if (ClIDEClientService.getAllActiveSessions().isEmpty()) {
          return false;
        }

        final IFileStore fileStore = EFS.getStore(file.getLocationURI());
        if (!(fileStore instanceof IClFileStore)) {
          return false;
        }

        IClFileStore clFileStore = (IClFileStore) fileStore;
        return clFileStore.isSupported(property);
      } catch (CoreException e) {
        return false;
      }
    }
    return false;
  }
}
