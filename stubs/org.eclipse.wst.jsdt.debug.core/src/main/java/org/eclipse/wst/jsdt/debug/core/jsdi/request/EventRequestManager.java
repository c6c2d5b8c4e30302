// Stand-in for the JavaScript debugger interface of the JavaScript development tools (org.eclipse.wst.jsdt.debug.core),
// which no registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.debug.core.jsdi.request;

import java.util.List;

import org.eclipse.wst.jsdt.debug.core.jsdi.Location;
import org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference;

public interface EventRequestManager {
	BreakpointRequest createBreakpointRequest(Location location);
	List<BreakpointRequest> breakpointRequests();
	DebuggerStatementRequest createDebuggerStatementRequest();
	List<DebuggerStatementRequest> debuggerStatementRequests();
	ExceptionRequest createExceptionRequest();
	List<ExceptionRequest> exceptionRequests();
	ScriptLoadRequest createScriptLoadRequest();
	List<ScriptLoadRequest> scriptLoadRequests();
	StepRequest createStepRequest(ThreadReference thread, int step);
	List<StepRequest> stepRequests();
	SuspendRequest createSuspendRequest(ThreadReference thread);
	List<SuspendRequest> suspendRequests();
	ResumeRequest createResumeRequest(ThreadReference thread);
	List<ResumeRequest> resumeRequests();
	ThreadEnterRequest createThreadEnterRequest();
	List<ThreadEnterRequest> threadEnterRequests();
	ThreadExitRequest createThreadExitRequest();
	List<ThreadExitRequest> threadExitRequests();
	VMDeathRequest createVMDeathRequest();
	List<VMDeathRequest> vmDeathRequests();
	VMDisconnectRequest createVMDisconnectRequest();
	List<VMDisconnectRequest> vmDisconnectRequests();
	void deleteEventRequest(EventRequest eventRequest);
	void deleteEventRequest(List eventRequests);
}
