// Stand-in for the JavaScript development tools' call hierarchy (org.eclipse.wst.jsdt.ui), which no registry
// serves: a call found in a script, used here only as a type.
package org.eclipse.wst.jsdt.internal.corext.callhierarchy;

public class MethodCall {
}
