/*
 * Finds the identifier around the cursor inside an attribute value and the range a completion
 * should replace. It scans left from the cursor over identifier characters for the start, right
 * for the end, then looks past whitespace for a following call; an empty "()" is added to the
 * replaced range, while an opening parenthesis with arguments is only recorded as an offset.
 */
package com.privavik.eclipse.modernweb.angular2.ui.contentassist;

import org.eclipse.wst.xml.ui.internal.contentassist.ContentAssistRequest;

class ExpressionContext {
	private String matchString;
	private int start;
	private int length;
	private int parenthesisAhead;
	
	public ExpressionContext(ContentAssistRequest contentAssistRequest) {
		String attributeValue = contentAssistRequest.getText();
		// Cursor position relative to the start of the attribute text: the replacement start plus
		// the typed prefix length, minus the text's start offset.
		int relativeCursorPos =
			contentAssistRequest.getReplacementBeginPosition() +
			contentAssistRequest.getMatchString().length() -
			contentAssistRequest.getStartOffset();
		String matchString = attributeValue.substring(0, relativeCursorPos);
		
		int start = matchString.length() - 1;
		boolean lastDigit = false;
		for (; start >= 0; --start) {
			char ch = attributeValue.charAt(start);
			if (!isIdChar(ch))
				break;
			lastDigit = Character.isDigit(ch);
		}
		// When the leftmost character the scan reached is a digit, start moves one further right,
		// off that digit.
		if (lastDigit)
			start++;
		// Steps past the character that stopped the scan, or from -1 to 0 when the scan ran to the
		// beginning.
		start++;
		int end = matchString.length();
		for (; end < attributeValue.length(); ++end) {
			char ch = attributeValue.charAt(end);
			if (!isIdChar(ch)) {
				break;
			}
		}
		int parenthesisOpen = end;
		while (parenthesisOpen < attributeValue.length() && Character.isWhitespace(attributeValue.charAt(parenthesisOpen)))
			++parenthesisOpen;
		parenthesisAhead = -1;
		// Example "foo.barBaz()" with the cursor after "bar": start is 4 and end 10; '(' at 10
		// gives parenthesisAhead 6, then the ')' at 11 resets it to -1 and end becomes 12, so
		// matchString is "bar" and length 8.
		if (parenthesisOpen < attributeValue.length() && attributeValue.charAt(parenthesisOpen) == '(') {
			parenthesisAhead = parenthesisOpen - start;
			++parenthesisOpen;
			while (parenthesisOpen < attributeValue.length() && Character.isWhitespace(attributeValue.charAt(parenthesisOpen)))
				++parenthesisOpen;
			if (parenthesisOpen < attributeValue.length() && attributeValue.charAt(parenthesisOpen) == ')') {
				parenthesisAhead = -1;
				end = parenthesisOpen + 1;
			}
		}
		
		this.matchString = attributeValue.substring(start, relativeCursorPos);
		this.start = contentAssistRequest.getStartOffset() + start;
		this.length = end - start;
	}
	
	public String getMatchString() {
		return matchString;
	}
	
	public int getStart() {
		return start;
	}
	
	public int getLength() {
		return length;
	}
	
	public int parenthesisAhead() {
		return parenthesisAhead;
	}
	
	private boolean isIdChar(char ch) {
		if (('a' <= ch && ch <= 'z') ||
			('A' <= ch && ch <= 'Z') ||
			('0' <= ch && ch <= '9') ||
			ch == '_' ||
			ch == '$'
		) {
			return true;
		}
		return false;
	}
	
}
