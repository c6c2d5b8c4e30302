/* Stand-in for Eclipse Sapphire (org.eclipse.sapphire.modeling), which no registry serves: only the members this suite calls. */
package org.eclipse.sapphire.modeling;

/** Decides whether a resource that was found corrupted may be repaired. */
public abstract class CorruptedResourceExceptionInterceptor {
    public abstract boolean shouldAttemptRepair();
}
