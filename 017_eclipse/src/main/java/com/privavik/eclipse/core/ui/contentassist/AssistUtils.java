/*
 * Runs JDT code completion on a text snippet in an evaluation context and returns the proposals
 * collected by a ResultGatherer.
 */
package com.privavik.eclipse.core.ui.contentassist;

import com.privavik.eclipse.core.CommonUI;
import com.privavik.eclipse.core.util.Util;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.eval.IEvaluationContext;

public final class AssistUtils {
	public static Collection getProposals(String matchString, int position, int start,
			IEvaluationContext context, int mode) {
		// With no context or empty text, completion is never run and an empty set is returned.
		if (context == null || Util.isNullOrEmpty(matchString))
			return Collections.EMPTY_SET;
		try 
		{
			// start is added to every proposal's replacement offset, and mode's bit flags choose
			// which kinds are gathered.
			ResultGatherer resultGatherer = new ResultGatherer(start, mode);
			context.codeComplete( matchString, position, resultGatherer );
			return resultGatherer.getProposals();
		}
		catch (JavaModelException e) {
			// A failure is logged and yields the empty set instead of propagating.
			CommonUI.getDefault().log( e );
		}
		
		return Collections.EMPTY_SET;
	}	
	
	private AssistUtils() {
	}
}
