// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: receives completion proposals.
package org.eclipse.wst.jsdt.core;

public abstract class CompletionRequestor {
}
