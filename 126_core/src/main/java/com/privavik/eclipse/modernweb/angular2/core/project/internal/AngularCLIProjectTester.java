/*
 * Answers the isAngularCLIProject, isAngularProject and isOldAngularProject properties for a
 * resource by checking the project that holds it.
 */
package com.privavik.eclipse.modernweb.angular2.core.project.internal;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IResource;

/**
 * Property tester checking whether a resource belongs to an Angular or Angular CLI project.
 */
public class AngularCLIProjectTester extends PropertyTester {

  @Override
  public boolean test(Object receiver, String property, Object[] args,
      Object expectedValue) {
    if (receiver instanceof IResource) {
      IResource res = (IResource) receiver;
      // expectedValue must be null or a Boolean, and null means true. So "isAngularProject" with
      // false passes for a non-Angular project.
      boolean test = expectedValue == null ? true : (Boolean) expectedValue;
      if ("isAngularCLIProject".equals(property)) {
        if (AngularProjectUtil.isAngularCLIProject(res.getProject()) == test) {
          return true;
        }
        return false;
      }
      if ("isAngularProject".equals(property)) {
        if (AngularProjectUtil.isAngularProject(res.getProject()) == test) {
          return true;
        }
        return false;
      }
      if ("isOldAngularProject".equals(property)) {
        if (AngularProjectUtil.isOldAngularCLIProject(res.getProject()) == test) {
          return true;
        }
        return false;
      }
    }
    // A receiver that is not a resource, or an unknown property name, always fails the test.
    return false;
  }

}
