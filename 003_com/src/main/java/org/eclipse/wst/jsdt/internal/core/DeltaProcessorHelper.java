/*
 * Reports whether a resource delta touches at least one file that isResourceAllowedByCodeMix
 * accepts. The visitor adds the first allowed file to a list and then prunes the rest of the walk,
 * and refused folders are not descended into. The allowance check calls an optional bundle's
 * static method by reflection, caches it in a static field, and answers true when the bundle,
 * class, method or call is unavailable.
 */
package org.eclipse.wst.jsdt.internal.core;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class DeltaProcessorHelper {
	private static Method _delegateMethod;

	public static boolean isAffectedBy(IResourceDelta rootDelta) {
		final List<IResource> validFiles = new ArrayList<IResource>();

		try {
			rootDelta.accept(new IResourceDeltaVisitor() {

				public boolean visit(IResourceDelta delta) throws CoreException {
					// Once one allowed file is found, every later visit returns false, so no
					// further children are walked.
					if (!validFiles.isEmpty()) {
						return false;
					}

					IResource resource = delta.getResource();
					if (resource == null) {
						return false;
					}
					// Root and project nodes are always descended, without asking the allowance
					// check.
					if(resource.getType() == IResource.ROOT || resource.getType() == IResource.PROJECT) {
						return true;
					}
					
					if (resource.getType() == IResource.FOLDER){
						return isResourceAllowedByCodeMix(resource);
					} else if (resource.getType()==IResource.FILE){
						if (isResourceAllowedByCodeMix(resource)) {
							validFiles.add(resource);
						}						
					} else {
						return true;
					}															
				return true;
				}
			});
		} catch (CoreException ce) {
		}
		// An exception during the walk keeps any file already collected; if none was collected,
		// the result is false.
		return !validFiles.isEmpty();
	}

	// Defer to Code to allow or disallow processing of a workspace resource
	static boolean isResourceAllowedByCodeMix(IResource resource) {
		if (resource == null) {
			return true;
		}
		
		// Method has already been loaded and cached
		if (_delegateMethod != null) {
			try {
				// A cached method that throws falls through to a fresh lookup below.
				Boolean result = (Boolean) _delegateMethod.invoke(null, resource);
				return result.booleanValue();
			} catch (Exception e) {
				// Ignore and error on allowed side
			}
		}

		Bundle b = Platform.getBundle("com.privavik.eclipse.code.core"); //$NON-NLS-1$
		if (b == null) {
			return true;
		}
		try {
			Class<?> c = b.loadClass("com.privavik.eclipse.code.core.languages.ValidationSettingsService"); //$NON-NLS-1$
			_delegateMethod = c.getDeclaredMethod("allowResourceProcessing", new Class[] { IResource.class }); //$NON-NLS-1$

			Boolean result = (Boolean) _delegateMethod.invoke(null, new Object[] { resource });
			return result.booleanValue();
		} catch (Exception e) {
			// Ignore and error on allowed side
		}

		return true;
	}
}
