/*
 * Formats a method contributor's consumed and produced content types into a short bracketed hint
 * for explorer labels.
 */
package com.privavik.eclipse.rest.ui.explorer;

import com.privavik.eclipse.rest.model.IRestMethodContributor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RESTUIUtil {
	private static final char LEFT_BRACE = '[';
	private static final char RIGHT_BRACE = ']';
	private static final String UP_ARROW = "\u2191";
	private static final String DOWN_ARROW = "\u2193";
	private static final String UP_DOWN_ARROW = "\u2195";

	/**
	 * The builder always starts with '[', so this puts a space before every entry except the
	 * first.
	 */
	private static void checkAppendSpace(StringBuilder builder) {
		if (builder.charAt(builder.length() - 1) != LEFT_BRACE)
			builder.append(' ');
	}

	/**
	 * Keeps only the part after the last slash, so "application/json" becomes "json".
	 */
	private static String getDisplayStr(String type) {
		int idx = type.lastIndexOf('/');
		if (idx >= 0)
			return type.substring(idx + 1);
		return type;
	}

	// builds a bracketed hint of consumed, consumed-and-produced and produced content types
	public static String getHint(IRestMethodContributor contributor) {
		Collection<String> producedContentTypes = contributor
				.getProducedContentTypes();
		Collection<String> consumedContentTypes = contributor
				.getConsumedContentTypes();

		// Returns an empty string when there are no content types at all, and callers treat that
		// as no hint.
		if (producedContentTypes.isEmpty() && consumedContentTypes.isEmpty()) {
			return "";
		}

		List<String> consumedCopy = new ArrayList<String>(consumedContentTypes);

		StringBuilder builder = new StringBuilder();
		builder.append(LEFT_BRACE);

		// Example: consumed {text/xml, application/json} and produced {application/json} give
		// "[↑xml ↕json]". Here xml is only consumed, json is both consumed and produced, and
		// nothing is only produced; entries keep each collection's iteration order.
		for (String type : consumedContentTypes) {
			if (!producedContentTypes.contains(type)) {
				checkAppendSpace(builder);
				builder.append(UP_ARROW + getDisplayStr(type));
			}
		}

		// retainAll runs on the copy, so the shared types are kept without changing the
		// contributor's own collection.
		consumedCopy.retainAll(producedContentTypes);
		for (String type : consumedCopy) {
			checkAppendSpace(builder);
			builder.append(UP_DOWN_ARROW + getDisplayStr(type));
		}

		for (String type : producedContentTypes) {
			if (!consumedContentTypes.contains(type)) {
				checkAppendSpace(builder);
				builder.append(DOWN_ARROW + getDisplayStr(type));
			}
		}
		builder.append(RIGHT_BRACE);

		return builder.toString();
	}
}
