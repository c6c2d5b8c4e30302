/*
 * Evaluates Angular-related expression properties for any IResource by testing its enclosing
 * project. The result is true when the test matches the expected value.
 */
package com.privavik.eclipse.code.angular.project.internal;

import com.privavik.eclipse.code.core.projects.util.AngularProjectUtil;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IResource;

public class AngularCLIProjectTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (receiver instanceof IResource) {
			IResource res = (IResource) receiver;
			// A null expected value counts as true, and a non-Boolean one throws
			// ClassCastException.
			boolean test = expectedValue == null ? true : (Boolean) expectedValue;
			if ("isAngularCLIProject".equals(property)) { //$NON-NLS-1$
				boolean isAngular = AngularProjectUtil.isAngularCLIProject(res.getProject());
				// For CLI 7 projects the expected value is ignored: the result is true exactly
				// when the project is not empty, so a non-empty project with expected false still
				// gives true.
				if (isAngular && AngularProjectUtil.isAngularCLIProject7(res.getProject())) {
					return AngularProjectUtil.isEmptyProject(res.getProject()) ? false : true;
				} else if (isAngular == test) {
					return true;
				}
				return false;
			} else if ("isAngularProject".equals(property)) { //$NON-NLS-1$
				if (AngularProjectUtil.isAngularProject(res.getProject()) == test)
					return true;
				return false;
			} else if ("isOldAngularProject".equals(property)) { //$NON-NLS-1$
				if (AngularProjectUtil.isOldAngularCLIProject(res.getProject()) == test)
					return true;
				return false;
			} else if ("isAngularCLIProject7".equals(property)) { //$NON-NLS-1$
				if (AngularProjectUtil.isAngularCLIProject7(res.getProject()) == test)
					return true;
				return false;
			}
		}

		// Receivers that are not resources, and property names that are not recognized, always
		// give false.
		return false;
	}
}
