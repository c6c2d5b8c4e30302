/*
 * Converts one JDT JUnit test element into a TestResult carrying the given id, a status, a failure
 * trace and a duration in milliseconds. Status is set only for OK or error/failure elements; any
 * other state leaves it at its default.
 */
package com.privavik.eclipse.codetogether.test.java.junit;

import com.privavik.eclipse.codetogether.apis.structs.TestResult;

import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.internal.junit.model.TestElement;
import org.eclipse.jdt.junit.model.ITestElement;

/**
 * Converts internal JUnit test representation into TestResult structures.
 * 
 */
public class JUnitTestResultBuilder
{
	public TestResult build( ITestElement testElement, String testId )
	{
		TestResult result = new TestResult();
		result.testId = testId;

		// The cast needs JDT's internal TestElement implementation; any other ITestElement throws
		// ClassCastException.
		TestElement te = (TestElement) testElement;
		TestElement.Status testStatus = te.getStatus();
		if( testStatus.isOK() )
		{
			result.status = TestResult.TestStatus.PASSED;
		}
		else if( testStatus.isErrorOrFailure() )
		{
			result.status = TestResult.TestStatus.FAILED;

			ITestElement.FailureTrace failureTrace = te.getFailureTrace();
			if( failureTrace != null )
			{
				result.output = failureTrace.getTrace();
			}
		}

		double elapsedTime = testElement.getElapsedTimeInSeconds();
		// For example 1.2567 s becomes 1256.7, and the cast below truncates it to 1256 ms.
		elapsedTime = convertTimeUnit( elapsedTime, TimeUnit.SECONDS, TimeUnit.MILLISECONDS );
		result.duration = (long) elapsedTime;

		return result;
	}

	/**
	 * Converts an amount from one time unit to another.
	 * 
	 * @param amount
	 * @param from
	 * @param to
	 * 
	 * @return the converted amount
	 */
	private static double convertTimeUnit( double amount, TimeUnit from, TimeUnit to )
	{
		// TimeUnit ordinals rise from NANOSECONDS to DAYS, so a smaller source ordinal means a
		// finer unit: milliseconds to seconds divides by 1000, while seconds to milliseconds takes
		// the else branch and multiplies by 1000.
		if( from.ordinal() < to.ordinal() )
		{
			return amount / from.convert( 1, to );
		}
		else
		{
			return amount * to.convert( 1, from );
		}
	}

}
