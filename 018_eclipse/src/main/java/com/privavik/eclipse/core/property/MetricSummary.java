package com.privavik.eclipse.core.property;

import java.util.ArrayList;

import org.eclipse.jdt.core.IJavaElement;

/**
 * One node of the metrics tree of a Java project: the element and the summaries of its children.
 * The type tells the element kind: 1 project, 2 source folder, 3 package, 4 compilation unit,
 * 0 anything else.
 */
public class MetricSummary {

	private final IJavaElement javaElement;
	private final int type;
	private final ArrayList children = new ArrayList();

	public MetricSummary(IJavaElement javaElement) {
		this.javaElement = javaElement;
		switch (javaElement.getElementType()) {
		case IJavaElement.JAVA_PROJECT:
			type = 1;
			break;
		case IJavaElement.PACKAGE_FRAGMENT_ROOT:
			type = 2;
			break;
		case IJavaElement.PACKAGE_FRAGMENT:
			type = 3;
			break;
		case IJavaElement.COMPILATION_UNIT:
			type = 4;
			break;
		default:
			type = 0;
		}
	}

	public IJavaElement getJavaElement() {
		return javaElement;
	}

	public int getType() {
		return type;
	}

	public void addChild(MetricSummary child) {
		children.add(child);
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public ArrayList getChildren() {
		return children;
	}
}
