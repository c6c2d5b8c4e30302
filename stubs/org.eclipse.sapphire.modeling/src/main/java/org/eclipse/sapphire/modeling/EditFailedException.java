/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire, the element API of org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

/** An edit of the model that the user or the resource refused. */
public class EditFailedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public EditFailedException() { super(); }

    public EditFailedException(Throwable cause) { super(cause); }

    /** The edit failure among the causes of the throwable (itself included), or null. */
    public static EditFailedException findAsCause(Throwable t) {
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c instanceof EditFailedException) return (EditFailedException) c;
            if (c.getCause() == c) break;
        }
        return null;
    }
}
