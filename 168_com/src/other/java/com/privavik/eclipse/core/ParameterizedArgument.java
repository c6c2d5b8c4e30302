/*
 * Builds command-line argument tokens from fixed text combined with preference-store values. Each
 * instance pairs a static portion with a preference key and an order. getParameterString joins the
 * two parts. convertToStringArray collects the strings of all instances, quotes each ';'-separated
 * entry of path arguments, and lets ExecutionArguments split the result into an array.
 */
package com.privavik.eclipse.core;

import java.util.StringTokenizer;

import org.eclipse.jdt.launching.ExecutionArguments;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Generates the parameter strings for a program argument from the given
 * preference store entry and the associated static argument prefix.
 */
public class ParameterizedArgument {
	public static final int STATIC_IS_FIRST = 0;

	public static final int PARAM_IS_FIRST = 1;

	private String staticPortion;

	private String preferenceKey;

	private boolean staticIsFirst;
	
	private boolean isPath;

	public ParameterizedArgument(String theStaticPortion, String thePreferenceKey,
			int theOrder, boolean isPathFlag) {
		staticPortion = theStaticPortion != null ? theStaticPortion : ""; //$NON-NLS-1$
		preferenceKey = thePreferenceKey != null ? thePreferenceKey : ""; //$NON-NLS-1$
		// Any order value other than STATIC_IS_FIRST counts as parameter-first.
		staticIsFirst = theOrder == STATIC_IS_FIRST;
		isPath = isPathFlag;
	}

	public ParameterizedArgument(String theStaticPortion, String thePreferenceKey,
			int theOrder) {
		this(theStaticPortion, thePreferenceKey, theOrder, false);
	}
	
	public String getParameterString(IPreferenceStore thePreferenceStore) {
		if(preferenceKey.length() == 0) {
			return staticPortion;
		}
		// A missing key reads as an empty string, so both a missing and a blank value give null,
		// and the whole argument is dropped, static part included.
		String preferenceValue = thePreferenceStore.getString(preferenceKey).trim();
		if (preferenceValue.length() == 0) {
			return null;
		}
		// For example, a static portion of "-Dhome=" with the value "/opt/x" gives
		// "-Dhome=/opt/x".
		return staticIsFirst ?
				new StringBuffer(staticPortion).append(preferenceValue).toString() :
				new StringBuffer(preferenceValue).append(staticPortion).toString();
	}

	public boolean isPath() {
		return isPath;
	}

	public static String[] convertToStringArray(ParameterizedArgument[] theArguments, IPreferenceStore thePrefStore) {
		StringBuffer buf = new StringBuffer(128);
		for(int i = 0, max = theArguments.length; i < max; i++) {
			String paramString = theArguments[i].getParameterString(thePrefStore);
			// For example, the value "a b;c" becomes the text "a b" in quotes, then a space, then
			// c in quotes.
			if(theArguments[i].isPath() && paramString != null) {
				StringTokenizer toker = new StringTokenizer(paramString, ";"); //$NON-NLS-1$
				while(toker.hasMoreTokens()) {
					paramString = toker.nextToken();
					buf.append('\"');
					buf.append(paramString);
					buf.append('\"');
					buf.append(' ');
				}
			} else if(paramString != null) {
				// Single quotes become double quotes, which the splitter below treats as grouping:
				// -Dx='a b' stays one token.
				paramString = paramString.replace('\'', '\"');
				buf.append(paramString);
				buf.append(' ');
			}
		}
		String bufString = buf.toString().trim();
		ExecutionArguments execArgs = new ExecutionArguments(bufString, ""); //$NON-NLS-1$
		return execArgs.getVMArgumentsArray();
	}

	/**
	 * Split the argument at spaces outside of quotes; double quotes are
	 * turned into single quotes.
	 */
	private static String[] processEnspacedArgumentString(String theArgument) {
		if(theArgument == null || theArgument.length() == 0 || theArgument.trim().length() == 0) {
			return new String[0];
		}
		char[] arg = theArgument.trim().toCharArray();
		boolean[] breakAt = new boolean[arg.length];
		int numBreaks = 0;
		boolean insideDblQuote = false;
		boolean insideSglQuote = false;
		for(int i = 0, max = arg.length; i < max; i++) {
			if(arg[i] == '\'') {
				insideSglQuote = !insideSglQuote;
			} else if(arg[i] == '"') {
				insideDblQuote = !insideDblQuote;
				// Each double quote is turned into a single quote but still toggles the
				// double-quote state.
				arg[i] = '\'';
			} else if(arg[i] == ' ' && ! insideSglQuote && ! insideDblQuote) {
				breakAt[i] = true;
				numBreaks++;
			}
		}
		// There is one entry per unquoted space plus one. Adjacent spaces give empty entries: "a
		// b" yields "a", "", "b".
		String[] retArray = new String[numBreaks + 1];
		int subStartIndex = 0;
		int subEndIndex = 0;
		int retIndex = 0;
		for(int charIndex = 0, charMax = breakAt.length; charIndex < charMax; charIndex++) {
			if(breakAt[charIndex]) {
				subEndIndex = charIndex;
				retArray[retIndex++] = new String(arg, subStartIndex, subEndIndex - subStartIndex);
				subStartIndex = subEndIndex + 1;
			}
		}
		// The tail after the last break fills the final slot: -x "a b" c breaks at indexes 2 and
		// 8, giving -x, 'a b', c.
		retArray[retArray.length - 1] = new String(arg, subStartIndex, breakAt.length - subStartIndex);
		return retArray;
	}
}
