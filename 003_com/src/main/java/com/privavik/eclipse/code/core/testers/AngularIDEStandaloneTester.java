/*
 * Checks that the current product is the ANGULAR_IDE constant and that the IDE is standalone. When
 * the expected value is a Boolean, it returns whether that value equals the result, so an expected
 * false on a non-standalone install gives true. Otherwise it returns the result itself.
 */
package com.privavik.eclipse.code.core.testers;

import com.privavik.eclipse.code.core.common.PrivavikProduct;

import org.eclipse.core.expressions.PropertyTester;

public class AngularIDEStandaloneTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		
		boolean standalone = PrivavikProduct.getCurrentProduct() == PrivavikProduct.ANGULAR_IDE && PrivavikProduct.isStandaloneIDE();
		
		if (expectedValue instanceof Boolean) {
			if( (Boolean)expectedValue == standalone )
				return true;
			else
				return false;
		}
		
		return standalone;
	}

}
