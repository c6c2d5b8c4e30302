// Stand-in for the JavaScript development tools' call hierarchy (org.eclipse.wst.jsdt.ui), which no registry
// serves: one call of a member in another, with its place in the text.
package org.eclipse.wst.jsdt.internal.corext.callhierarchy;

import org.eclipse.wst.jsdt.core.IMember;

public class CallLocation {
	private final IMember member;
	private final IMember calledMember;
	private final int start;
	private final int end;
	private final int lineNumber;

	public CallLocation(IMember member, IMember calledMember, int start, int end, int lineNumber) {
		this.member = member;
		this.calledMember = calledMember;
		this.start = start;
		this.end = end;
		this.lineNumber = lineNumber;
	}

	public IMember getMember() {
		return member;
	}

	public IMember getCalledMember() {
		return calledMember;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int getLineNumber() {
		return lineNumber;
	}
}
