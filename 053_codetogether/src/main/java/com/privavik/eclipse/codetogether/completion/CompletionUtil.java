/*
 * Builds and splits completion ids of the form participantId/id: "p1" and "7" give "p1/7".
 * Splitting on '/' takes the first two pieces, so a participant id that contains '/' splits
 * differently, and an id with no '/' makes getCompletionId throw.
 */
package com.privavik.eclipse.codetogether.completion;

import com.privavik.eclipse.codetogether.apis.structs.CompletionAboutToBeInsertedParams;

public class CompletionUtil {

	private static final String UNIQUE_ID_SEPARATOR = "/";
	
	private CompletionUtil () {
		
	}
	
	public static String getUniqueCompletionId (CompletionAboutToBeInsertedParams params) {
		return new StringBuilder()
				.append(params.getParticipantId())
				.append(UNIQUE_ID_SEPARATOR)
				.append(params.getId())
				.toString();
	}
	
	public static String getParticipantId (String uniqueCompletionId) {
		return uniqueCompletionId.split(UNIQUE_ID_SEPARATOR)[0];
	}

	public static String getCompletionId (String uniqueCompletionId) {
		return uniqueCompletionId.split(UNIQUE_ID_SEPARATOR)[1];
	}
	
}
