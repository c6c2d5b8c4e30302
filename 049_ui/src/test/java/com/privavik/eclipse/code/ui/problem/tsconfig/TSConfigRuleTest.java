package com.privavik.eclipse.code.ui.problem.tsconfig;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.Test;

/**
 * Which files a tsconfig.json leaves out of validation.
 */
public class TSConfigRuleTest {

	private static final IPath PROJECT = new Path("/ws/web");

	private static IResource file(String projectRelativePath) {
		IProject project = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(),
				new Class<?>[] { IProject.class },
				(proxy, method, args) -> method.getName().equals("getLocation") ? PROJECT : null);
		IPath location = PROJECT.append(projectRelativePath);
		return (IResource) Proxy.newProxyInstance(IResource.class.getClassLoader(), new Class<?>[] { IResource.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getProject":
						return project;
					case "getLocation":
						return location;
					case "getFileExtension":
						return location.getFileExtension();
					default:
						return null;
					}
				});
	}

	@Test
	public void aFileListedUnderFilesIsValidated() {
		TSConfigRule rule = new TSConfigRule(new File("/ws/web/tsconfig.json"),
				new HashSet<>(Collections.singleton("src/main.ts")), new HashSet<>(), new HashSet<>());
		assertFalse(rule.isExcludedFromValidation(file("src/main.ts")));
	}
}
