/*
 * Restricts text inserted into a FixedLengthDocument to digits, plus the sign, decimal point and
 * exponent characters when each is allowed; any other character rejects the whole insertion.
 */
package com.jhlabs.app;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class NumericDocument extends FixedLengthDocument {
    /**
     * The one-argument constructor leaves all three flags true.
     */
    protected boolean allowSign = true;
    protected boolean allowDecimalPoint = true;
    protected boolean allowExponent = true;

    public NumericDocument(int maxLength) {
        super(maxLength);
    }

    public NumericDocument(
        int maxLength,
        boolean allowSign,
        boolean allowDecimalPoint,
        boolean allowExponent) {
        super(maxLength);
        this.allowSign = allowSign;
        this.allowDecimalPoint = allowDecimalPoint;
        this.allowExponent = allowExponent;
    }

    public void insertString(int offset, String string, AttributeSet attributes)
        throws BadLocationException {

        // Each character is checked on its own, not by position, so "1-2e" passes with all flags
        // on, while "1a" throws and inserts nothing.
        int length = string.length();
        for (int i = 0; i < length; i++) {
            char c = string.charAt(i);
            if ((Character.isDigit(c))
                || (allowSign && (c == '+' || c == '-'))
                || (allowDecimalPoint && c == '.')
                || (allowExponent && (c == 'e' || c == 'E'))) {
            } else {
                throw new BadLocationException(string, offset);
            }
        }
        // Reached only after every character has passed.
        super.insertString(offset, string, attributes);
    }
}
