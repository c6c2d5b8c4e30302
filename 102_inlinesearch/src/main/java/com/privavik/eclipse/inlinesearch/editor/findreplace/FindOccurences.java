/*
 * Searches an IDocument with a regular expression and keeps the ordered match positions plus
 * annotations for highlighting. The class implements CharSequence over the document, so the
 * Matcher reads characters straight from it. All matching happens in the constructor. Plain text
 * is quoted into a literal pattern, while regex input has \R rewritten and gains multiline mode;
 * whole-word and case options then change the pattern and flags. Matches can be restricted to a
 * block region and are capped by count. The accessors then give 1-based occurrence lookup and next
 * or previous navigation that wraps around the ends.
 */
package com.privavik.eclipse.inlinesearch.editor.findreplace;

import com.privavik.eclipse.inlinesearch.core.InlineSearchPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;

public class FindOccurences implements CharSequence {

    /**
     * Only the first 1000 recorded matches get annotations; later matches are still counted and
     * navigable.
     */
    private final static int ANNOTATION_LIMIT = 1000;

    /**
     * No more than this many matches are recorded; isLimitReached reports when the cap stopped the
     * scan.
     */
    private final static int FIND_LIMIT = 100_000;

    private IDocument fDocument;

    /**
     * Maps each highlight annotation to its range, including the block-region annotation when one
     * is given; a HashMap keeps no order.
     */
    private Map<Annotation, Position> annotations = new HashMap<>();

    /**
     * Kept in ascending document order, because each find continues from the end of the previous
     * match.
     */
    private List<Position> fPositions = new ArrayList<>();

    private boolean isLimitReached = false;

    private Position fBlockRegion;

    /**
     * A null or empty search string yields no matches but still keeps the block annotation; a bad
     * pattern raises PatternSyntaxException from compile or from substituteLinebreak.
     */
    public FindOccurences(IDocument doc, Position blockRegion, String findString, boolean caseSensitive, boolean wholeWord, boolean regExSearch) {
        fDocument = doc;

        if (blockRegion != null) {
            Annotation findAnnotation = new Annotation("com.privavik.eclipse.text.find.block", true, ""); //$NON-NLS-1$ //$NON-NLS-2$
            annotations.put(findAnnotation, blockRegion);
            fBlockRegion = blockRegion;
        }

        if ((findString == null) || (findString.length() == 0)) {
            return;
        }

        Pattern fFindReplacePattern;

        int patternFlags = 0;

        // MULTILINE lets ^ and $ match at each line start and end.
        if (regExSearch) {
            patternFlags |= Pattern.MULTILINE;
            findString = substituteLinebreak(findString);
        }

        if (!caseSensitive) {
            // UNICODE_CASE extends case-insensitive matching beyond ASCII letters.
            patternFlags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        }

        if (!regExSearch) {
            findString = asRegPattern(findString);
        }

        if (wholeWord) {
            // The non-capturing group keeps alternation inside the boundaries, so a|b becomes
            // \b(?:a|b)\b instead of matching a at a word start or b at a word end.
            findString = "\\b(?:" + findString + ")\\b"; //$NON-NLS-1$ //$NON-NLS-2$
        }

        fFindReplacePattern = Pattern.compile(findString, patternFlags);
        
        Matcher fFindReplaceMatcher = fFindReplacePattern.matcher(this);

        try {
            boolean found = fFindReplaceMatcher.find(0);
            int matchCounter = 0;
            int annotationCounter = 0;

            // The scan stops at the first empty match, so a pattern such as x* that matches
            // nothing at offset 0 yields no results at all.
            while (found && (fFindReplaceMatcher.group().length() > 0) && (matchCounter < FIND_LIMIT)) {
                int start = fFindReplaceMatcher.start();
                int length = fFindReplaceMatcher.group().length();
                Position position = new Position(start, length);

                // A match must lie wholly inside the region; with a region at offset 10 and length
                // 5 (covering 10 to 14), a match at 13 of length 3 ends at 15 and is skipped, and
                // skipped matches do not count toward the limit.
                if ((fBlockRegion != null) && (!fBlockRegion.includes(start) || !fBlockRegion.includes((start + length) - 1))) {
                    found = fFindReplaceMatcher.find();
                    continue;
                }

                fPositions.add(position);
                matchCounter++;
                // Post-increment means counters 0 to 999 pass, so exactly 1000 annotations are
                // created.
                if (annotationCounter++ < ANNOTATION_LIMIT) {
                    Annotation findAnnotation = new Annotation("com.privavik.eclipse.text.find", true, fDocument.get(start, length)); //$NON-NLS-1$
                    annotations.put(findAnnotation, position);
                }

                found = fFindReplaceMatcher.find();
            }
            // Also true when exactly FIND_LIMIT matches exist, even if none follow.
            isLimitReached = (matchCounter >= FIND_LIMIT);
        } catch (StackOverflowError e) {
            String message = "Find pattern too complex"; //$NON-NLS-1$
            throw new PatternSyntaxException(message, findString, -1);
        } catch (BadLocationException e) {
            InlineSearchPlugin.getDefault().log(e);
        }
    }

    /**
     * Rewrites each \R into an atomic line-break group, so "a\Rb" becomes "a(?>\r\n?|\n)b". It
     * tracks character-class depth, brace depth and \Q..\E quoting: \R inside a quote is copied
     * unchanged, and \R inside [] or {} throws.
     */
    private String substituteLinebreak(String findString) {
        int length = findString.length();
        StringBuffer buf = new StringBuffer(length);

        int inCharGroup = 0;
        int inBraces = 0;
        boolean inQuote = false;

        for (int i = 0; i < length; i++) {
            char ch = findString.charAt(i);
            switch (ch) {
            case '[':
                buf.append(ch);
                if (!inQuote) {
                    inCharGroup++;
                }
                break;
            case ']':
                buf.append(ch);
                if (!inQuote) {
                    inCharGroup--;
                }
                break;
            case '{':
                buf.append(ch);
                // Braces inside a character class are literal, so only those outside one change
                // the depth.
                if (!inQuote && inCharGroup == 0) {
                    inBraces++;
                }
                break;
            case '}':
                buf.append(ch);
                if (!inQuote && inCharGroup == 0) {
                    inBraces--;
                }
                break;
            // An escape and the character after it are copied as a pair, so an escaped bracket
            // such as \[ never changes the depth counters.
            case '\\':
                if (i + 1 < length) {
                    char ch1 = findString.charAt(i + 1);
                    if (inQuote) {
                        if (ch1 == 'E') {
                            inQuote = false;
                        }
                        buf.append(ch).append(ch1);
                        i++;
                    } else if (ch1 == 'R') {
                        if (inCharGroup > 0 || inBraces > 0) {
                            String msg = "Illegal position for \\R"; //$NON-NLS-1$
                            throw new PatternSyntaxException(msg, findString, i);
                        }
                        // Being atomic, the group never gives back the \n of \r\n, so one break is
                        // matched as a whole.
                        buf.append("(?>\\r\\n?|\\n)"); //$NON-NLS-1$
                        i++;
                    } else {
                        if (ch1 == 'Q') {
                            inQuote = true;
                        }
                        buf.append(ch).append(ch1);
                        i++;
                    }
                } else {
                    buf.append(ch);
                }
                break;
            default:
                buf.append(ch);
            }
        }
        return buf.toString();
    }

    /**
     * Turns the search text into a literal pattern, quoting it with \Q..\E and
     * escaping backslashes outside the quoted parts.
     * 
     * @param string
     * @return the pattern matching the text literally
     */
    private String asRegPattern(String string) {
        // Backslashes are written outside the quoted runs because a backslash followed by E inside
        // \Q would end the quote early; for example a\b becomes \Qa\E\\\Qb\E.
        StringBuffer out = new StringBuffer(string.length());
        boolean quoting = false;

        for (int i = 0, length = string.length(); i < length; i++) {
            char ch = string.charAt(i);
            if (ch == '\\') {
                if (quoting) {
                    out.append("\\E"); //$NON-NLS-1$
                    quoting = false;
                }
                out.append("\\\\"); //$NON-NLS-1$
            } else {
                if (!quoting) {
                    out.append("\\Q"); //$NON-NLS-1$
                    quoting = true;
                }
                out.append(ch);
            }
        }
        if (quoting) {
            out.append("\\E"); //$NON-NLS-1$
        }
        return out.toString();
    }

    public Annotation[] getAnnotations() {
        // The array order follows HashMap iteration, not document order.
        return annotations.keySet().toArray(new Annotation[annotations.size()]);
    }

    public Map<? extends Annotation, ? extends Position> getAnnotationsMap() {
        return annotations;
    }

    /**
     * Position equality compares offset and length, so only an exact match range is found; the
     * result is 1-based, and 0 when the range is not a recorded match.
     */
    public int getOccurenceIndex(int position, int length) {
        return fPositions.indexOf(new Position(position, length)) + 1;
    }

    public int getOccurencesCount() {
        return fPositions.size();
    }

    public boolean isLimitReached() {
        return isLimitReached;
    }

    /**
     * Returns the first match at or after offset, wrapping to the first match when none follow;
     * with matches at 5 and 20, offset 20 gives 20 and offset 21 gives 5. With no matches it
     * returns an empty position at the offset, clamped to at least 0.
     */
    public Position findNext(int offset) {
        if (fPositions.isEmpty()) {
            return new Position(Math.max(0, offset), 0);
        }

        return fPositions.stream().filter(pos -> (pos.offset >= offset)).findFirst().orElse(fPositions.get(0));
    }

    /**
     * Returns the last match strictly before offset, wrapping to the last match; with matches at 5
     * and 20, offset 20 gives 5 and offset 5 gives 20.
     */
    public Position findPrevious(int offset) {
        if (fPositions.isEmpty()) {
            return new Position(Math.max(0, offset), 0);
        }
        
        for ( int i = fPositions.size() - 1; i >= 0; i-- ) {
            Position p = fPositions.get(i);
            if ( p.offset < offset ) {
                return p;
            }
        }
        
        return fPositions.get(fPositions.size() - 1);
    }

    /**
     * Takes a 1-based index; 0 or any index past the end gives null.
     */
    public Position getOccurence(int position) {
        try {
            return fPositions.get(position - 1);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int length() {
        return fDocument.getLength();
    }

    @Override
    public char charAt(int index) {
        try {
            return fDocument.getChar(index);
        } catch (BadLocationException e) {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        try {
            // end is exclusive, so the length read is end minus start.
            return fDocument.get(start, end - start);
        } catch (BadLocationException e) {
            throw new IndexOutOfBoundsException();
        }
    }
}
