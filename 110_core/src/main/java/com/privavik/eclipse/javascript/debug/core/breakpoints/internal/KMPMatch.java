package com.privavik.eclipse.javascript.debug.core.breakpoints.internal;

/**
 * The naive (brute force) pattern matching algorithm checks for a match
 * of the pattern with the text at each possible shift. 
 * The Knuth-Morris-Pratt (KMP) pattern matching algorithm runs in worst case 
 * time Θ (n + m) using auxiliary array F[1,...,m]
 */


public class KMPMatch
{
	private String pattern;
	/**
	 * failure[i] is the length of the longest proper prefix of pattern[0..i] that is also its
	 * suffix. For "abab" it is [0,0,1,2].
	 */
	private int[] failure;

	public KMPMatch(String pattern) {
		this.pattern = pattern;
		computeFailure();
	}

	/** Return the index of the first occurrence of the pattern in the text at or after startPos */
	public int match(String text, int startPos) {
		int j = 0; // index into pattern
		int textLen = text.length();
		int patLen = pattern.length();

		// Empty text never matches, whatever startPos is.
		if (textLen == 0) return -1;
		
		for (int i = startPos; i < textLen; i += 1) {
			while (j > 0 && pattern.charAt(j) != text.charAt(i)) {
				// On a mismatch the pattern falls back instead of rescanning, so i never moves
				// backward.
				j = failure[j - 1];
			} 
			if (pattern.charAt(j) == text.charAt(i)) { j += 1; }
			if (j == patLen) {
				// Index of the first char of the match.
				return i - patLen + 1;
			}
		}
		return -1;
	}

	/** Computes the failure function using a boot-strapping process,
	 *  where the pattern is matched against itself. */
	private void computeFailure() {
		failure = new int[pattern.length()];
		int j = 0; 
		for (int i = 1; i < pattern.length(); i += 1) {
			while (j > 0 && pattern.charAt(j) != pattern.charAt(i)) {
				// Same fallback as in match, with the pattern playing the part of the text.
				j = failure[j - 1];
			}
			if (pattern.charAt(j) == pattern.charAt(i)) { j++; }
			failure[i] = j;
		}
	}
}
