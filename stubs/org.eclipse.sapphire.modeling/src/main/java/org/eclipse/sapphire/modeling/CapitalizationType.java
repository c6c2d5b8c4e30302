/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire, the element API of org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

/** How a label is capitalized. */
public enum CapitalizationType {
    NO_CAPS,
    FIRST_WORD_ONLY,
    TITLE_STYLE;

    public String changeTo(String text) {
        if (text == null || text.isEmpty() || this == NO_CAPS) return text;
        if (this == FIRST_WORD_ONLY) return Character.toUpperCase(text.charAt(0)) + text.substring(1);
        StringBuilder b = new StringBuilder(text.length());
        boolean start = true;
        for (char c : text.toCharArray()) {
            b.append(start ? Character.toUpperCase(c) : c);
            start = c == ' ';
        }
        return b.toString();
    }
}
