/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

/** Outcome of a validation. */
public final class Status {
    public enum Severity { OK, INFO, WARNING, ERROR }
    private final Severity severity;
    private final String message;
    private Status(Severity severity, String message) { this.severity = severity; this.message = message; }
    public static Status createOkStatus() { return new Status(Severity.OK, null); }
    public static Status createErrorStatus(String message) { return new Status(Severity.ERROR, message); }
    public static Status createWarningStatus(String message) { return new Status(Severity.WARNING, message); }
    public static Status createStatus(Severity severity, String message) { return new Status(severity, message); }
    public Severity severity() { return severity; }
    public String message() { return message; }
    public boolean ok() { return severity == Severity.OK; }
    @Override public String toString() { return severity + (message == null ? "" : ": " + message); }
}
