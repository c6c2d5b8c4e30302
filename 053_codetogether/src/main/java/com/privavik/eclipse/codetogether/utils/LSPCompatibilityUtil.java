/*
 * Calls LanguageServiceAccessor.getLSWrappers(IFile, Predicate) through reflection, since that
 * method may not be public. The static initializer resolves the method once and makes it
 * accessible. getLSWrappers then invokes it as a static method and falls back to an empty list if
 * it was not found or the call fails.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.codetogether.CodeTogetherCore;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.lsp4e.LanguageServerWrapper;
import org.eclipse.lsp4e.LanguageServiceAccessor;
import org.eclipse.lsp4j.ServerCapabilities;

public class LSPCompatibilityUtil {
	
	/**
	 * Null when the lookup in the static block failed.
	 */
	private static Method getLSWrappersMethod;
	
	static {
		try {
			getLSWrappersMethod = LanguageServiceAccessor.class.getDeclaredMethod(
					"getLSWrappers",
					IFile.class,
			        Predicate.class
			);
			getLSWrappersMethod.setAccessible(true);
		} catch (Exception e) {
			CodeTogetherCore.log("Could not load getLSWrappers() method for LanguageServiceAccessor class.", e);
		}
	}

	@SuppressWarnings("unchecked")
	public static Collection<LanguageServerWrapper> getLSWrappers( 
			final IFile file,
			final Predicate<ServerCapabilities> request
	) {
		if (getLSWrappersMethod != null) {
			try {
				return (Collection<LanguageServerWrapper>) getLSWrappersMethod.invoke(null, new Object[] {file, request});
			} catch (Exception e) {
				CodeTogetherCore.log("Could not invoke getLSWrappers() method for LanguageServiceAccessor class.", e);
			}
		}
		
		return Collections.emptyList();
	}
}
