// Stand-in for the JavaScript development tools' call hierarchy (org.eclipse.wst.jsdt.ui), which no registry
// serves: a call found in a script: the member called or calling, and where the calls are.
package org.eclipse.wst.jsdt.internal.corext.callhierarchy;

public class MethodCall {

	private final org.eclipse.wst.jsdt.core.IMember member;
	private final java.util.List<CallLocation> callLocations = new java.util.ArrayList<CallLocation>();

	public MethodCall() {
		this(null);
	}

	public MethodCall(org.eclipse.wst.jsdt.core.IMember member) {
		this.member = member;
	}

	public org.eclipse.wst.jsdt.core.IMember getMember() {
		return member;
	}

	public void addCallLocation(CallLocation location) {
		callLocations.add(location);
	}

	public java.util.List<CallLocation> getCallLocations() {
		return callLocations;
	}
}
