package com.privavik.eclipse.codetogether.apis.structs;

import org.eclipse.lsp4j.Location;

/**
 * One node of the tests tree the host exposes: a project, package, suite, method or one
 * parametrized run of a method, linked to its parent by id.
 */
public class Test {

	public enum TestKind {
		PROJECT, PACKAGE, SUITE, METHOD, PARAMETRIZED
	}

	public String id;
	public String parentId;
	public String label;
	public String description;
	public String className;
	public TestKind kind;
	public Location location;
}
