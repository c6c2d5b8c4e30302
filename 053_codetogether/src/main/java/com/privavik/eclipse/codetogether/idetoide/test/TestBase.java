/*
 * Shared view of a test tree node: id, name, parent link, children, and clearing of results.
 */
package com.privavik.eclipse.codetogether.idetoide.test;

import java.util.List;

public interface TestBase {

    public String getId();

    public String getTestName();

    public TestBase getParent();

    public List<TestElement> getChildren();

    public boolean hasChildren();

    public void clearResults();
}
