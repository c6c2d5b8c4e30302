/*
 * Walks a resource delta and records in hasPotentialChanges whether any visited resource is a Java
 * source or jar file by content type, or is named persistence.xml or orm.xml. Each resource first
 * passes through isResourceAllowedByCodeMix, which asks an optional bundle's static method by
 * reflection and answers true whenever that bundle or call is unavailable. The flag is never
 * reset, so one instance serves one walk.
 */
package org.eclipse.jpt.jpa.core.internal;

import java.lang.reflect.Method;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jpt.common.core.resource.java.JavaResourceCompilationUnit;
import org.eclipse.jpt.common.core.resource.java.JavaResourcePackageFragmentRoot;
import org.osgi.framework.Bundle;

public class HasPotentialChanges implements IResourceDeltaVisitor {
	
	/**
	 * Shared by every instance and every call; set once the reflective lookup finds the method.
	 */
	private static Method _delegateMethod;

	/**
	 * Starts false and is only ever set to true, so it tells whether any match was seen during the
	 * walk.
	 */
	public boolean hasPotentialChanges;

	public HasPotentialChanges() {
		super();
	}

	public boolean visit(IResourceDelta delta)
		throws CoreException {

		IResource resource = delta.getResource();
		if (resource != null && isResourceAllowedByCodeMix(resource)) {

			if (resource instanceof IFile && this.fileIsJavaRelated((IFile) resource)){
				this.hasPotentialChanges = true;
			}
			else if ("persistence.xml".equals(resource.getName())) { //$NON-NLS-1$
				this.hasPotentialChanges = true;
			}
			else if ("orm.xml".equals(resource.getName())) { //$NON-NLS-1$
				this.hasPotentialChanges = true;
			}
			// Returning false once a match is found stops descent into children; a refused
			// resource also returns false, so its whole subtree is skipped.
			return ! this.hasPotentialChanges;
		}
		return false;
	}

		protected boolean fileIsJavaRelated(IFile file) {
			// The content type is found from the file name alone; a name with no registered type
			// gives null and counts as not Java related.
			IContentType contentType = Platform.getContentTypeManager().findContentTypeFor(file.getName());
			if (contentType != null && this.contentTypeIsJavaRelated(contentType)) {
				return true;
			}
			return false;
		}

			protected boolean contentTypeIsJavaRelated(IContentType contentType) {
				if (	! contentType.isKindOf(JavaResourceCompilationUnit.CONTENT_TYPE) &&
						! contentType.isKindOf(JavaResourcePackageFragmentRoot.JAR_CONTENT_TYPE)) {
					return false;
				}
				return true;
			}

			// Defer to Code Mix to allow or disallow processing of a workspace resource
			static boolean isResourceAllowedByCodeMix(IResource resource) {
				if (resource == null) {
					return true;
				}
				
				// Method has already been loaded and cached
				if (_delegateMethod != null) {
					try {
						// If the cached call throws, including on a null or non-Boolean result,
						// control falls through and the method is looked up again.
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
					// The method is cached before its first invoke, so it stays cached even if
					// that invoke throws.
					_delegateMethod = c.getDeclaredMethod("allowResourceProcessing", new Class[] { IResource.class }); //$NON-NLS-1$

					Boolean result = (Boolean) _delegateMethod.invoke(null, new Object[] { resource });
					return result.booleanValue();
				} catch (Exception e) {
					// Ignore and error on allowed side
				}

				return true;
			}
}
