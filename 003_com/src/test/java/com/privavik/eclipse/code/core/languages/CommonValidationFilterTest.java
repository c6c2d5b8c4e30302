package com.privavik.eclipse.code.core.languages;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.junit.Test;

/**
 * Which files the validation settings leave out: includes and excludes given as globs or as path
 * prefixes, alone and together.
 */
public class CommonValidationFilterTest {

	private static IResource file(String projectRelativePath) {
		return (IResource) Proxy.newProxyInstance(IResource.class.getClassLoader(), new Class<?>[] { IResource.class },
				(proxy, method, args) -> method.getName().equals("getProjectRelativePath")
						? Path.fromPortableString(projectRelativePath) : null);
	}

	private static Set<String> set(String... patterns) {
		return new HashSet<>(java.util.Arrays.asList(patterns));
	}

	@Test
	public void includesAndExcludesTogetherValidateOnlyWhatIsIncludedAndNotExcluded() {
		CommonValidationFilter filter = new CommonValidationFilter(set("src/**"), set("src/assets/**"));
		assertFalse(filter.isExcludedFromValidation(file("src/app/main.ts")));
		assertTrue(filter.isExcludedFromValidation(file("src/assets/lib.js")));
		assertTrue(filter.isExcludedFromValidation(file("dist/main.js")));
	}

	@Test
	public void pathPrefixesMatchWholeFolders() {
		CommonValidationFilter filter = new CommonValidationFilter(set("src"), Collections.emptySet());
		assertFalse(filter.isExcludedFromValidation(file("src/a.js")));
		assertTrue(filter.isExcludedFromValidation(file("srcx/a.js")));
	}

	@Test
	public void globsMatchFileNamesWithinAFolder() {
		CommonValidationFilter filter = new CommonValidationFilter(Collections.emptySet(), set("*.min.js"));
		assertTrue(filter.isExcludedFromValidation(file("lib/jquery.min.js")));
		assertFalse(filter.isExcludedFromValidation(file("lib/jquery.js")));
	}

	@Test
	public void withNoPatternsNothingIsLeftOut() {
		CommonValidationFilter filter = new CommonValidationFilter(Collections.emptySet(), Collections.emptySet());
		assertFalse(filter.isExcludedFromValidation(file("anything/at/all.js")));
	}
}
