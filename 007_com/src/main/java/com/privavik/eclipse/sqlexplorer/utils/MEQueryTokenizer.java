package com.privavik.eclipse.sqlexplorer.utils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Splits a script into statements at a separator. Separators inside quoted literals or comments do
 * not count. The statements are read once through hasQuery and nextQuery, or looked up by offset.
 */
public class MEQueryTokenizer {

	public static class MEQuery {

		private String query;
		private int sqlStartIndex;
		private int lineNumber;
		private int startOffset;
		private int endOffset;

		public MEQuery(String query, int sqlStartIndex, int lineNumber) {
			this.query = query;
			this.sqlStartIndex = sqlStartIndex;
			this.lineNumber = lineNumber;
		}

		public MEQuery(String query, int sqlStartIndex, int lineNumber,
				int startOffset, int endOffset) {
			this(query, sqlStartIndex, lineNumber);
			this.startOffset = startOffset;
			this.endOffset = endOffset;
		}

		public String getQuery() {
			return query;
		}

		public int getSQLStartIndex() {
			return sqlStartIndex;
		}

		public int getLineNumber() {
			return lineNumber;
		}

		/**
		 * When the statement begins with a line holding only a slash or a dot, returns the text
		 * after the last such line; "\n/\nselect 1" gives "select 1".
		 */
		public String getCleanQuery() {
			if (OracleREProcessor.SLASH_MATCH.reset(query).matches()) {
				String[] cQuery = OracleREProcessor.SLASH_PAT.split(query);
				return cQuery[cQuery.length - 1];
			}

			return query;
		}
	}

	private char[] quoteChars;

	private String[] slComments;

	private ArrayList _queries;

	private Iterator _queryIterator;

	public MEQueryTokenizer(String sql, String querySep, String[] slComments, char[] quoteChars, int lineOffset) {
	   this._queries = new ArrayList();
		this.slComments = slComments;
		this.quoteChars = quoteChars;
		final String MULTI_LINE_COMMENT_END = "*/";
		final String MULTI_LINE_COMMENT_BEGIN = "/*";

		// This replacement keeps the same length, so every offset stays valid, and CRLF input
		// counts one line per '\n'.
		sql = sql.replace('\r', ' ');

		StringBuffer curQuery = new StringBuffer();
		boolean isInLiteral = false;
		boolean isInMultiLineComment = false;
		boolean isInLineComment = false;
		boolean isInComment;
		char currentQuote = 0;
		boolean escapeOn = false;
		boolean sqlStarted = false;
		int sqlStartIndex = 0;

		int sqlStopIndex = 0;
		int sqlLineNumber = -1;
		int lineIndex = lineOffset;

		for (int i = 0; i < sql.length(); ++i) {
			// this lumps literals and comments together, so we break them apart
			// first
			char c = sql.charAt(i);

			if (!isInLiteral) {
				// The check looks one char back, so the '\n' itself still belongs to the line
				// comment, which ends on the char after it. At i = 0 the negative offset just
				// yields false.
				if (isInLineComment && (sql.startsWith("\n", i - "\n".length()))) {
				   isInLineComment = false;
				}

				if (isInMultiLineComment && (sql.startsWith(MULTI_LINE_COMMENT_END, i - MULTI_LINE_COMMENT_END.length()))) {
					isInMultiLineComment = false;
				}

				// This is tested on every char outside a comment, so a new comment can begin right
				// after one ends.
				if (!isInLineComment && !isInMultiLineComment) {
					isInMultiLineComment = sql.startsWith(MULTI_LINE_COMMENT_BEGIN, i);
					isInLineComment = startsWithLineComment(sql, i);
				}
			}

			isInComment = isInLineComment | isInMultiLineComment;

			// record sql beginning offset
			if (!Character.isWhitespace(c) && !isInComment & '/' != c) {
				if (!sqlStarted) {
					// The index is relative to the end of the previous statement, which makes it
					// an index into this statement's text: if the previous one stopped at 10 and
					// the first SQL char is at 12, this gives 2.
					sqlStartIndex = i - sqlStopIndex;
					sqlStarted = true;
					sqlLineNumber = lineIndex;
				}
			}

			if ('\n' == c) {
				++lineIndex;
			}

			curQuery.append(c);

			// This uses escapeOn from the previous char, so a backslash escapes only the char
			// right after it.
			if (isQuoteChar(c, currentQuote, isInComment, escapeOn)) {
				if (!isInLiteral) {
					isInLiteral = true;
					currentQuote = c;
				} else {
					isInLiteral = false;
					currentQuote = 0;
				}
			}

			// A backslash that is itself escaped does not escape the next char, so after two
			// backslashes a quote still counts.
			if (!escapeOn)
				escapeOn = ('\\' == c);
			else
				escapeOn = false;

			int querySepLen = getLenOfQuerySepIfAtLastCharOfQuerySep(sql, i,
					querySep, isInLiteral, isInComment);
			if (-1 < querySepLen) {

				// The separator length may include whitespace around it, and all of it is cut from
				// the end of the buffer.
				int newLength = curQuery.length() - querySepLen;
				if (-1 < newLength && curQuery.length() > newLength) {
					curQuery.setLength(newLength);

					String newQuery = curQuery.toString().trim();

					// Blank statements, as from ";;", are dropped, but the buffer is still cleared
					// below.
					if (newQuery.length() > 0) {
						String query = curQuery.toString();
						// These offsets are absolute: start is the first SQL char, end is the last
						// char of the separator.
						MEQuery meQuery = new MEQuery(query, sqlStartIndex, sqlLineNumber,
								sqlStartIndex + sqlStopIndex, i);
						this._queries.add(meQuery);
						sqlStopIndex = i + 1;

						// reset sql started flag
						sqlStarted = false;
					}
				}
				curQuery.setLength(0);
			}
		}

		String lastQuery = curQuery.toString();
		if (lastQuery.trim().length() > 0) {
			// A trailing slash line without its newline gets one, so SLASH_MATCH and SLASH_PAT can
			// recognise it. It counts as a statement even though '/' never sets sqlStarted.
			if (OracleREProcessor.SLASH_EOF_MATCH.reset(lastQuery).matches()) {
				lastQuery += "\n";
				sqlStarted = true;
			}
			// Trailing text holding only whitespace and comments is not kept.
			if (sqlStarted) {
				MEQuery meQuery = new MEQuery(lastQuery, sqlStartIndex, sqlLineNumber,
						sqlStartIndex + sqlStopIndex, sql.length());
				this._queries.add(meQuery);
			}
		}

		this._queryIterator = this._queries.iterator();
	}

	private boolean startsWithLineComment(String sql, int index) {
		for (int i = 0; i < slComments.length; i++) {
			String matcher = slComments[i];

			if (sql.startsWith(matcher, index)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Inside a literal only the opening quote closes it; outside one, any quote char opens a
	 * literal. Nothing counts inside a comment or after a backslash. A doubled quote as in 'it''s'
	 * closes and reopens the literal, ending in the right state.
	 */
	private boolean isQuoteChar(char c, char currentQuote,
			boolean isInComment, boolean escapeOn) {
		// if it's a quote char aND quoting is on and escaping isn't
		// then now we're in a literal
		if (!isInComment && !escapeOn) {

			// if we're already in quote, then the current quote character must
			// match the current
			// otherwise we stay in quote
			if (currentQuote > 0) {
				if (c == currentQuote) {
					return true;
				} else
					return false;
				// a literal char is matched if its included in the quote chars
			} else {
				for (int i = 0; i < quoteChars.length; i++) {
					if ((c == quoteChars[i])) {
						return true;

					}
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Returns how many trailing chars of the buffer to strip as separator, or -1. A multi-char
	 * separator must stand between whitespace or end the input. For "select 1\nGO\n" with "GO",
	 * the final '\n' (i = 11) gives 4, leaving "select 1".
	 */
	private int getLenOfQuerySepIfAtLastCharOfQuerySep(String sql, int i, String querySep,
			boolean inLiteral, boolean inComment) {
		// if we are in a literal or comment,
		// the query separator can not count, it's disabled
		if (inLiteral || inComment) {
			return -1;
		}
		char c = sql.charAt(i);

		// optimize the simple case (e.g. unquoted single char separator, c == ';' )
		// avoids string search
		if (1 == querySep.length() && c == querySep.charAt(0)) {
			// A single-char separator counts wherever it stands, with no whitespace rule.
			return 1;
		}

		// we can't possibly find a query separator if
		// there are less then the len of the querySep before
		// this char
		int fromIndex = i - querySep.length();
		if (fromIndex < 0)
			return -1;

		// get possible query separator position
		int querySepIndex = sql.indexOf(querySep, fromIndex);
		if (querySepIndex < 0)
			return -1;

		// If the character preceding the query separator is whitespace,
		// and the character after the query separator is whitespace,
		// then we have a query separator.
		// If we are the final character of the entire string, and the
		// character preceding the final querySep is whitespace,
		// then we have a query separator.
		// If we are the final character of the entire string,
		// and the entire remainder of the string is the querySep,
		// then we have a query separator.

		if (Character.isWhitespace(c)) {
				// The query separator must end right before this whitespace.
				if (querySepIndex + querySep.length() == i) {
					// Separator at the very start of the input.
					if (querySepIndex == 0)
						return querySep.length() + 1;

					// A preceding whitespace makes the querySep take precedence.
					if (Character.isWhitespace(sql.charAt(querySepIndex - 1)))
						return querySep.length() + 2;
				}
		} else {
			// always use the actual last character otherwise the SQL statement
			// is missing a character
			if ((sql.length() - 1) == i && (querySepIndex + querySep.length() - 1) == i) {
				// Separator at the very start of the input.
				if (querySepIndex == 0)
					return querySep.length();
				// A preceding whitespace makes the querySep take precedence.
				if (Character.isWhitespace(sql.charAt(querySepIndex - 1)))
					return querySep.length() + 1;
			}
		}
		return -1;
	}

	public boolean hasQuery() {
		return this._queryIterator.hasNext();
	}

	/**
	 * Queries are kept in input order. Returns the first whose start..end range holds offset, both
	 * ends inclusive. Returns null when offset lies before, between or after the statements.
	 */
	public String getQueryStringForOffset(int offset) {
		Iterator iter = this._queries.iterator();
		while (iter.hasNext()) {
			MEQuery query = (MEQuery) iter.next();
			if (query.startOffset > offset) {
				break;
			}
			if (query.endOffset >= offset) {
				return query.getCleanQuery();
			}
		}
		return null;
	}

	/**
	 * Throws NoSuchElementException once every statement is read, so check hasQuery first.
	 */
	public MEQuery nextQuery() {
		return (MEQuery) this._queryIterator.next();
	}

}
