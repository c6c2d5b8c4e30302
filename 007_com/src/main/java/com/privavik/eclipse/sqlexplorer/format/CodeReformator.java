package com.privavik.eclipse.sqlexplorer.format;

import com.privavik.eclipse.sqlexplorer.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Lays out one SQL statement: its words are joined by single spaces, keywords are written in
 * capitals, and each main clause (SELECT, FROM, WHERE, AND, ORDER BY, ...) starts a new line,
 * indented under its statement. Quoted text and comments are kept as they are.
 */
public class CodeReformator {

	private static final String INDENT = "    "; //$NON-NLS-1$

	private static final Set KEYWORDS = new HashSet(Arrays.asList(new String[] { "SELECT", "FROM", //$NON-NLS-1$ //$NON-NLS-2$
			"WHERE", "AND", "OR", "NOT", "IN", "IS", "NULL", "LIKE", "BETWEEN", "AS", "ON", "ORDER", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
			"GROUP", "BY", "HAVING", "UNION", "ALL", "DISTINCT", "INSERT", "INTO", "VALUES", "UPDATE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			"SET", "DELETE", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "CREATE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			"TABLE", "DROP", "ALTER", "ASC", "DESC", "CASE", "WHEN", "THEN", "ELSE", "END", "EXISTS" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$

	/** Words that start a new line (a two-word clause starts at its first word). */
	private static final Set CLAUSES = new HashSet(Arrays.asList(new String[] { "SELECT", "FROM", //$NON-NLS-1$ //$NON-NLS-2$
			"WHERE", "AND", "OR", "ORDER", "GROUP", "HAVING", "UNION", "INSERT", "VALUES", "UPDATE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			"SET", "DELETE", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

	/** Clauses that stay at the statement's own level; the others are indented. */
	private static final Set TOP_CLAUSES = new HashSet(Arrays.asList(new String[] { "SELECT", "FROM", //$NON-NLS-1$ //$NON-NLS-2$
			"WHERE", "ORDER", "GROUP", "HAVING", "UNION", "INSERT", "VALUES", "UPDATE", "SET", "DELETE" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$

	private final String _statementSeparator;

	private final CommentSpec[] _commentSpecs;

	public CodeReformator(String statementSeparator, CommentSpec[] commentSpecs) {
		_statementSeparator = statementSeparator;
		_commentSpecs = commentSpecs;
	}

	public String reformat(String in) {
		List tokens = tokenize(in);
		StringBuilder out = new StringBuilder();
		String previous = null;
		for (int i = 0; i < tokens.size(); i++) {
			String token = (String) tokens.get(i);
			String upper = token.toUpperCase(Locale.ENGLISH);
			boolean word = Character.isLetter(token.charAt(0)) || token.charAt(0) == '_';
			if (word && KEYWORDS.contains(upper)) {
				token = upper;
			}
			boolean comment = isComment(token);
			boolean newLine = word && CLAUSES.contains(upper) && out.length() > 0
					&& !("JOIN".equals(upper) && previous != null && CLAUSES.contains(previous)) //$NON-NLS-1$
					&& !(("OUTER".equals(previous) || "INNER".equals(previous))); //$NON-NLS-1$ //$NON-NLS-2$
			if (newLine) {
				trimEnd(out);
				if (out.charAt(out.length() - 1) != '\n') {
					out.append('\n');
				}
				if (!TOP_CLAUSES.contains(upper)) {
					out.append(INDENT);
				}
			} else if (out.length() > 0 && !endsWithSpace(out) && needsSpace(previous, token)) {
				out.append(' ');
			}
			out.append(token);
			if (comment && token.endsWith("\n")) { //$NON-NLS-1$
				previous = null;
			} else {
				previous = word ? upper : token;
			}
		}
		String result = out.toString().trim();
		if (_statementSeparator != null && result.endsWith(_statementSeparator)) {
			result = result.substring(0, result.length() - _statementSeparator.length()).trim();
		}
		if (result.length() == 0 && in.trim().length() > 0) {
			throw new IllegalStateException(Messages.CodeReformator_reformatFailed);
		}
		return result;
	}

	private boolean needsSpace(String previous, String token) {
		if (previous == null) {
			return true;
		}
		if (",".equals(token) || ")".equals(token) || ".".equals(token) || ".".equals(previous) || "(".equals(previous)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			return false;
		}
		return true;
	}

	private static boolean endsWithSpace(StringBuilder buf) {
		char c = buf.charAt(buf.length() - 1);
		return c == ' ' || c == '\n';
	}

	private static void trimEnd(StringBuilder buf) {
		while (buf.length() > 0 && buf.charAt(buf.length() - 1) == ' ') {
			buf.setLength(buf.length() - 1);
		}
	}

	private boolean isComment(String token) {
		for (int i = 0; i < _commentSpecs.length; i++) {
			if (token.startsWith(_commentSpecs[i].commentBegin)) {
				return true;
			}
		}
		return false;
	}

	/** Words, quoted texts, comments (kept whole) and single punctuation characters. */
	private List tokenize(String in) {
		List tokens = new ArrayList();
		int i = 0;
		int n = in.length();
		outer: while (i < n) {
			char c = in.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			}
			for (int k = 0; k < _commentSpecs.length; k++) {
				CommentSpec spec = _commentSpecs[k];
				if (in.startsWith(spec.commentBegin, i)) {
					int end = in.indexOf(spec.commentEnd, i + spec.commentBegin.length());
					int stop = end < 0 ? n : end + spec.commentEnd.length();
					tokens.add(in.substring(i, stop));
					i = stop;
					continue outer;
				}
			}
			if (c == '\'' || c == '"' || c == '`') {
				int j = i + 1;
				while (j < n) {
					if (in.charAt(j) == c) {
						if (j + 1 < n && in.charAt(j + 1) == c) {
							j += 2;
							continue;
						}
						break;
					}
					j++;
				}
				int stop = Math.min(j + 1, n);
				tokens.add(in.substring(i, stop));
				i = stop;
			} else if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '@' || c == '#') {
				int j = i;
				while (j < n && (Character.isLetterOrDigit(in.charAt(j)) || "_$@#".indexOf(in.charAt(j)) >= 0)) { //$NON-NLS-1$
					j++;
				}
				tokens.add(in.substring(i, j));
				i = j;
			} else if ((c == '<' || c == '>' || c == '!' || c == '|' || c == ':') && i + 1 < n
					&& "=>|:".indexOf(in.charAt(i + 1)) >= 0) { //$NON-NLS-1$
				tokens.add(in.substring(i, i + 2));
				i += 2;
			} else {
				tokens.add(String.valueOf(c));
				i++;
			}
		}
		return tokens;
	}
}
