/*
 * Extends the JSDT code scanner with rules for JavaScript embedded in HTML: block, HTML and
 * optional Pebble comments, line comments, three kinds of quoted string, regular-expression
 * literals and CDATA markers. These rules go ahead of the inherited ones. Two rule sets are built
 * lazily and swapped by setHtmlAttributeMode; the attribute-mode set leaves out the CDATA rule.
 * The Pebble comment rule is added only when the document's file context enables Pebble.
 */
package com.privavik.eclipse.javascript.tern.web.ui.style;

import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.wst.jsdt.internal.ui.text.java.JavaCodeScanner;
import org.eclipse.wst.jsdt.ui.text.IColorManager;
import org.eclipse.wst.sse.core.internal.provisional.text.IStructuredDocument;

public class SSEJavaScriptCodeScanner extends JavaCodeScanner {

    /**
     * Extra preference keys appended in getTokenProperties, so getToken can resolve these names in
     * createRules.
     */
    private static final String[] ADDITIONAL_TOKEN_PROPS = { "java_multi_line_comment",
        "java_single_line_comment", "java_string" };

    private boolean htmlAttributeMode;
    
    private boolean pebbleSupport;

    private IRule[] defaultRules;

    private IRule[] attrModeRules;

    /**
     * pebbleSupport is only known after super(). When it is true, the rules are replaced with a
     * fresh list built by createRules, which now includes the {# #} comment rule.
     */
    public SSEJavaScriptCodeScanner(IColorManager manager, IPreferenceStore store, IStructuredDocument document) {
        super(manager, store);

        pebbleSupport = new TernFileContext(document).supportPebble();
        if (pebbleSupport) {
            setRules((IRule[]) createRules().toArray(new IRule[0]));
        }
    }

    /**
     * An unchanged mode returns at once. The field is set before createRules runs because
     * createRules reads it to decide on the CDATA rule. Until the mode first becomes true, the
     * rules stay as they were at construction.
     */
    public void setHtmlAttributeMode(boolean htmlAttributeMode) {
        if (this.htmlAttributeMode == htmlAttributeMode) {
            return;
        }
        this.htmlAttributeMode = htmlAttributeMode;
        if (htmlAttributeMode) {
            if (attrModeRules == null) {
                attrModeRules = (IRule[]) createRules().toArray(new IRule[0]);
            }
            setRules(attrModeRules);
        } else {
            if (defaultRules == null) {
                defaultRules = (IRule[]) createRules().toArray(new IRule[0]);
            }
            setRules(defaultRules);
        }
    }
    
    protected List createRules() {
        List rules = super.createRules();
        List<IRule> newRules = new ArrayList<IRule>();
        Token token = getToken("java_multi_line_comment");
        newRules.add(new MultiLineRule("/*", "*/", token)); //$NON-NLS-1$ //$NON-NLS-2$
        newRules.add(new MultiLineRule("<!--", "-->", token)); //$NON-NLS-1$ //$NON-NLS-2$
        if (pebbleSupport) {
            newRules.add(new MultiLineRule("{#", "#}", token)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        token = getToken("java_single_line_comment");
        newRules.add(new SingleLineRule("//", "\n", token)); //$NON-NLS-1$ //$NON-NLS-2$
        token = getToken("java_string");
        newRules.add(new SingleLineRule("\"", "\"", token, '\\', true)); //$NON-NLS-1$ //$NON-NLS-2$
        newRules.add(new SingleLineRule("'", "'", token, '\\', true)); //$NON-NLS-1$ //$NON-NLS-2$
        newRules.add(new SingleLineRule("`", "`", token, '\\', true)); //$NON-NLS-1$ //$NON-NLS-2$
        newRules.add(new RegExpRule(token));
        // CDATA markers are recognised only outside event-handler attribute values.
        if (!htmlAttributeMode) {
            token = getToken("java_keyword_return");
            newRules.add(new CDataRule(token));
        }
        rules.addAll(0, newRules);
        return rules;
    }

    protected String[] getTokenProperties() {
        return ArrayUtils.addAll(super.getTokenProperties(), ADDITIONAL_TOKEN_PROPS);
    }

    /**
     * Quotes share the return-keyword token, as do the CDATA markers.
     */
    public IToken getQuotesToken() {
        return getToken("java_keyword_return");
    }

    /**
     * Matches either marker on its own as a separate token, so the text between them is still
     * tokenised by the other rules.
     */
    private static class CDataRule implements IRule {

        private static char[] START_TAG = "<![CDATA[".toCharArray();

        private static char[] END_TAG = "]]>".toCharArray();

        private final Token token;

        public CDataRule(Token token) {
            this.token = token;
        }

        @Override
        public IToken evaluate(ICharacterScanner scanner) {

            if (tryTag(scanner, START_TAG) || tryTag(scanner, END_TAG)) {
                return token;
            }

            return Token.UNDEFINED;
        }

        /**
         * On a mismatch at index i, i + 1 characters were read, and the loop unreads exactly that
         * many, leaving the scanner where it started.
         */
        private boolean tryTag(ICharacterScanner scanner, char[] tag) {
            int i = 0;
            for (i = 0; i < tag.length; i++) {
                int ch = scanner.read();
                if (ch != tag[i]) {
                    break;
                }
            }
            if (i == tag.length) {
                return true;
            }
            while (i >= 0) {
                scanner.unread();
                i--;
            }
            return false;
        }

    }

    /**
     * Treats '/' as the start of a regex only after an operator, punctuation, line start or one of
     * a few keywords, so division such as "a / b" is left to the other rules.
     */
    private static class RegExpRule implements IPredicateRule {

        private Token token;

        /**
         * Reused by every checkPrevKeyword call on this rule instance and cleared at the start of
         * each one.
         */
        private StringBuilder buffer = new StringBuilder();

        public RegExpRule(Token token) {
            this.token = token;
        }

        @Override
        public IToken evaluate(ICharacterScanner scanner) {
            return evaluate(scanner, false);
        }

        @Override
        public IToken evaluate(ICharacterScanner scanner, boolean resume) {
            if (resume) {
                if (endSequenceDetected(scanner)) {
                    return token;
                }
            } else {
                // For "return /ab/g", the character before '/' is a space and then 'n', so the
                // punctuation check fails. The keyword check then reads "return", and the literal
                // through the g flag becomes one token.
                int ch = scanner.read();
                if (ch == '/') {
                    if (checkPrevNonWhiteSpace(scanner) || checkPrevKeyword(scanner)) {
                        if (endSequenceDetected(scanner)) {
                            return token;
                        }
                    }
                }
            }
            // Undoes the single read in the non-matching case so another rule can try the same
            // position.
            scanner.unread();
            return Token.UNDEFINED;
        }

        @Override
        public IToken getSuccessToken() {
            return token;
        }

        /**
         * Returns true in every case: at the closing '/', at a newline or at EOF. A newline is
         * consumed into the token.
         */
        private boolean endSequenceDetected(ICharacterScanner scanner) {
            boolean escaped = false;
            int ch;
            boolean readFlags = false;

            for (;;) {
                ch = scanner.read();

                // After the closing '/', any run of g, i, m and y is consumed as flags; the first
                // other character is pushed back.
                if (readFlags) {
                    switch (ch) {
                        case ICharacterScanner.EOF:
                            return true;
                        case 'g':
                        case 'i':
                        case 'm':
                        case 'y':
                            continue;
                        default:
                            scanner.unread();
                            return true;
                    }
                }

                switch (ch) {
                    case ICharacterScanner.EOF:
                    case '\n':
                        return true;
                    case '/':
                        // In /a\/b/ the backslash sets escaped, so the following '/' only clears
                        // it and the literal ends at the final '/'.
                        if (!escaped) {

                            readFlags = true;

                            break;
                        }
                        escaped = false;
                        break;
                    case '\\':
                        // A backslash escapes only the next character
                        escaped = !escaped;
                        break;
                    default:
                        escaped = false;
                }
            }
        }

        /**
         * Steps back over the '/' and any whitespace before it to inspect the first earlier
         * character. i counts each unread, and finally re-reads that many, so the scanner always
         * returns to just after the '/'.
         */
        private boolean checkPrevNonWhiteSpace(ICharacterScanner scanner) {
            scanner.unread();
            int i = 1;
            try {
                do {
                    scanner.unread();
                    int ch = scanner.read();
                    switch (ch) {
                        case ICharacterScanner.EOF:
                        case '\n':
                        case '(':
                        case ',':
                        case '=':
                        case ':':
                        case '[':
                        case '!':
                        case '&':
                        case '|':
                        case '?':
                        case '{':
                        case '}':
                        case ';':
                        case '+':
                        case '-':
                        case '*':
                        case '/':
                            return true;
                        default:
                            if (Character.isWhitespace(ch)) {
                                scanner.unread();
                                i++;
                                continue;
                            }
                    }
                    break;
                } while (true);

            } finally {
                while (i-- > 0) {
                    scanner.read();
                }
            }
            return false;
        }

        private boolean checkPrevKeyword(ICharacterScanner scanner) {
            scanner.unread();
            int i = 1;
            try {
                // Whitespace is skipped only before the first letter; once letters start,
                // whitespace ends the word. Letters are collected backwards and reversed before
                // comparing.
                boolean firstWhitespace = true;
                buffer.setLength(0);
                do {
                    scanner.unread();
                    int ch = scanner.read();
                    if (Character.isWhitespace(ch)) {
                        if (firstWhitespace) {
                            scanner.unread();
                            i++;
                            continue;
                        } else {
                            break;
                        }
                    } else if ('a' <= ch && ch <= 'z' || 'A' <= ch && ch <= 'Z') {
                        firstWhitespace = false;
                        buffer.append((char) ch);
                        scanner.unread();
                        i++;
                    } else {
                        break;
                    }
                } while (i < 13);
                String tmp = buffer.reverse().toString();
                return "return".equals(tmp) || "throw".equals(tmp) || "typeof".equals(tmp) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    || "instanceof".equals(tmp) || "delete".equals(tmp); //$NON-NLS-1$ //$NON-NLS-2$
            } finally {
                while (i-- > 0) {
                    scanner.read();
                }
            }

        }
    }

}
