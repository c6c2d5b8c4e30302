package com.privavik.eclipse.server.core.util;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.server.core.ServerCorePlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces ${name} and ${name:argument} references in a string. References nest: the argument of
 * a dynamic variable is substituted first, and so is the value of a static variable (a variable
 * may be defined through others). A reference to an undefined variable, or one that refers back to
 * itself, is an error; a "${" without its closing brace is kept as it is.
 */
public class VariableSubstitutionEngine {

	private final IVariableProvider provider;

	public VariableSubstitutionEngine(IVariableProvider provider) {
		this.provider = provider;
	}

	public String performStringSubstitution(String str) throws PrivavikCoreException {
		return str == null ? null : substitute(str, new ArrayList<String>());
	}

	private String substitute(String str, List<String> resolving) throws PrivavikCoreException {
		StringBuilder result = new StringBuilder();
		int pos = 0;
		while (pos < str.length()) {
			int start = str.indexOf("${", pos); //$NON-NLS-1$
			int end = start < 0 ? -1 : findClosingBrace(str, start + 2);
			if (end < 0) {
				result.append(str.substring(pos));
				break;
			}
			result.append(str, pos, start);
			result.append(resolve(str.substring(start + 2, end), resolving));
			pos = end + 1;
		}
		return result.toString();
	}

	private static int findClosingBrace(String str, int from) {
		int depth = 0;
		for (int i = from; i < str.length(); i++) {
			if (str.startsWith("${", i)) { //$NON-NLS-1$
				depth++;
				i++;
			} else if (str.charAt(i) == '}') {
				if (depth == 0) {
					return i;
				}
				depth--;
			}
		}
		return -1;
	}

	private String resolve(String reference, List<String> resolving) throws PrivavikCoreException {
		int colon = reference.indexOf(':');
		int nested = reference.indexOf("${"); //$NON-NLS-1$
		if (colon > 0 && (nested < 0 || colon < nested)) {
			String name = reference.substring(0, colon);
			IDynamicVariable variable = provider.getDynamicVariable(name);
			String value = variable == null ? null
					: variable.getValue(substitute(reference.substring(colon + 1), resolving));
			if (value == null) {
				throw new PrivavikCoreException("Reference to undefined variable {0}", ServerCorePlugin.getDefault(), name);
			}
			return value;
		}
		String name = substitute(reference, resolving);
		if (resolving.contains(name)) {
			throw new PrivavikCoreException("Variable {0} refers to itself", ServerCorePlugin.getDefault(), name);
		}
		String value = provider.getStaticVariable(name);
		if (value == null) {
			throw new PrivavikCoreException("Reference to undefined variable {0}", ServerCorePlugin.getDefault(), name);
		}
		resolving.add(name);
		try {
			return substitute(value, resolving);
		} finally {
			resolving.remove(resolving.size() - 1);
		}
	}
}
