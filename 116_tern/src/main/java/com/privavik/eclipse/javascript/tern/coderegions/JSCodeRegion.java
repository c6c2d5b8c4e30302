/*
 * Extracts the JavaScript text of one region of a web page or template so Tern can analyse it.
 * Each change keeps the region's characters at their original positions. Template expressions,
 * CDATA markers and Pebble tags are overwritten with placeholder text of the same length.
 * Event-handler attributes lose their quotes and have their entities unescaped. They are then
 * wrapped in a function call, with the offset moved back so it still maps onto the document.
 * validateWithWarning is set whenever template syntax was replaced.
 */
package com.privavik.eclipse.javascript.tern.coderegions;

import com.privavik.eclipse.javascript.tern.JSPlugin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.text.translate.AggregateTranslator;
import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.EntityArrays;
import org.apache.commons.lang3.text.translate.LookupTranslator;
import org.apache.commons.lang3.text.translate.NumericEntityUnescaper;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class JSCodeRegion {
    public static enum Type {
        PLAIN_TEXT, HTML_SCRIPT, HTML_ATTR, JSP_SCRIPT, JSP_ATTR, PEBBLE_SCRIPT, PEBBLE_ATTR
    }

    /**
     * Decodes basic, ISO-8859-1, HTML 4.0 and apostrophe named entities plus numeric entities in
     * attribute code, for example "&amp;&amp;" to "&&".
     */
    private static final CharSequenceTranslator UNESCAPE_HTML4 = new AggregateTranslator(
            new LookupTranslator(EntityArrays.BASIC_UNESCAPE()), new LookupTranslator(EntityArrays.ISO8859_1_UNESCAPE()),
            new LookupTranslator(EntityArrays.HTML40_EXTENDED_UNESCAPE()), new LookupTranslator(EntityArrays.APOS_UNESCAPE()),
            new NumericEntityUnescaper());

    private int offset;
    private int length;
    private Type type;
    private String contents;
    private boolean validateWithWarning;

    /**
     * Group 1 matches a ${...} or #{...} expression, which becomes an identifier. Group 2 matches
     * a CDATA opener or closer, which becomes blanks.
     */
    private static final Pattern SCRIPT_CONTENT_REPLACE_PATTERN = Pattern
            .compile("([$#]{1}\\{[^\\}]*\\})|(<\\!\\[CDATA\\[|]]>)");
    private static final Pattern ATTR_CONTENT_REPLACE_PATTERN = Pattern.compile("([$#]{1}\\{[^\\}]*\\})");
    // {% ... %} or ${} or #{} respect strings is not supported in single
    // regexp, just simpler to support the case when quoting isn't used to break
    // the statement replacement, but strings ...
    private static final Pattern SCRIPT_PEBBLE_CONTENT_REPLACE_PATTERN = Pattern
            .compile("([$#]{1}\\{[^\\}]*\\}|\\{%[^\\00]*?%\\})|(<\\!\\[CDATA\\[|]]>|\\{#[^\\00]*?#\\})");
    /**
     * Group 1 also covers {% ... %} Pebble tags; group 2 covers {# ... #} Pebble comments, which
     * are blanked.
     */
    private static final Pattern ATTR_PEBBLE_CONTENT_REPLACE_PATTERN = Pattern
            .compile("([$#]{1}\\{[^\\}]*\\}|\\{%[^\\00]*?%\\})|(\\{#[^\\00]*?#\\})");

    public JSCodeRegion(int offset, int length, IDocument doc, Type type) throws BadLocationException {
        // Reads the region's text straight from the document, so offset and length must lie inside
        // it or BadLocationException is thrown.
        this(offset, length, doc.get(offset, length), type, false);
    }

    public JSCodeRegion(int offset, int length, String contents, Type type, boolean validateWithWarning)
            throws BadLocationException {
        this.offset = offset;
        this.length = length;
        this.type = type;
        this.contents = contents;
        this.validateWithWarning = validateWithWarning;

        // Only the script and attribute types are rewritten; PLAIN_TEXT contents are kept as
        // given.
        switch (type) {
        case PEBBLE_SCRIPT:
            replaceContent(SCRIPT_PEBBLE_CONTENT_REPLACE_PATTERN);
            break;
        case HTML_SCRIPT:
        case JSP_SCRIPT:
            replaceContent(SCRIPT_CONTENT_REPLACE_PATTERN);
            break;
        case HTML_ATTR:
        case JSP_ATTR:
        case PEBBLE_ATTR:
            // remove quotes
            char startChar = this.contents.charAt(0);
            // Quotes are stripped only when both ends carry the same quote character. For example
            // "foo()" of length 7 at offset 10 becomes foo() with length 5 at offset 11.
            char endChar = this.contents.charAt(this.contents.length() - 1);
            if (startChar == endChar && (startChar == '"' || startChar == '\'')) {
                this.contents = this.contents.substring(1, this.contents.length() - 1);
                this.length -= 2;
                this.offset++;
            }
            if (type != Type.PEBBLE_ATTR) {
                replaceContent(ATTR_CONTENT_REPLACE_PATTERN);
            } else {
                replaceContent(ATTR_PEBBLE_CONTENT_REPLACE_PATTERN);
            }
            // unescape entities (tern whines on JS tokens with entities in
            // them)
            this.contents = UNESCAPE_HTML4.translate(this.contents);
            // Unescaping shortens the text, for example "&lt;" to "<", which would shift every
            // later position. In that case the code is dropped rather than reported at wrong
            // offsets.
            if (this.contents.length() != this.length) {
                // this shouldn't happen but just in case entities of other
                // types appear, just discard the script to avoid bad offsets
                // and lenghts for further processing
                JSPlugin.getDefault().log("Failed to correctly unescape characters for JavaScript code: " + this.contents);
                this.contents = "";
                this.length = 0;
            }
            // Wrapping lets Tern accept a bare statement body such as "return false".
            this.contents = "(function(){" + this.contents + "})()";
            // Moves the offset back by the 12 characters of the prefix, so the first original
            // character still lines up with its document position.
            this.offset -= "(function(){".length();
            break;
        default:
            break;
        }
    }

    /**
     * Rewrites every match in place with text of exactly the same length, so positions in contents
     * always equal positions in the source.
     */
    private void replaceContent(Pattern pattern) {
        Matcher contentMatcher = pattern.matcher(contents);
        if (contentMatcher.find()) {
            StringBuilder result = new StringBuilder();
            int end = 0;
            do {
                int start = contentMatcher.start();
                result.append(contents.substring(end, start));
                end = contentMatcher.end();
                // Group 1 is a template expression. Its characters are replaced in turn by
                // "_$tag_" and then spaces, so "${name}" (7 chars) becomes "_$tag_ ". A 4-char
                // "${x}" becomes just "_$ta".
                if (contentMatcher.start(1) >= 0) {
                    // template expression: underscore first so scripts will not
                    // be parsed as blocks, followed by '$' char
                    // so it is always just a single identifier
                    validateWithWarning = true;
                    for (int i = start; i < end; i++) {
                        switch (i - start) {
                        case 0:
                            result.append('_');
                            break;
                        case 1:
                            result.append('$');
                            break;
                        case 2:
                            result.append('t');
                            break;
                        case 3:
                            result.append('a');
                            break;
                        case 4:
                            result.append('g');
                            break;
                        case 5:
                            result.append('_');
                            break;
                        default:
                            result.append(' ');
                            break;
                        }
                    }
                } else {
                    // other matches: just spaces
                    for (int i = start; i < end; i++) {
                        result.append(' ');
                    }
                }
            } while (contentMatcher.find());
            // Copies the text that follows the last match.
            result.append(contents.substring(end));
            contents = result.toString();
        }
    }

    public int getOffset() {
        return offset;
    }

    public Type getType() {
        return type;
    }

    public String getContents() {
        return contents;
    }

    public boolean validateWithWarning() {
        return validateWithWarning;
    }
}
