/*
 * Turns raw debugger events from the machine's event provider into JSDI event sets for the debug
 * model. Each call pulls events one at a time, lets the machine see each one, and wraps it once
 * for every enabled request of the matching kind in the request manager. Events that match no
 * enabled request are dropped and the next one is pulled, so a call returns only a non-empty set
 * or null.
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.event;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.javascript.debug.core.JSDebugCore;
import com.privavik.eclipse.javascript.debug.core.internal.jsdi.request.JSBreakpointRequest;
import com.privavik.eclipse.javascript.debug.core.internal.jsdi.request.JSEventRequestManager;
import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;
import com.privavik.eclipse.javascript.debug.core.jsdi.event.Event;
import com.privavik.eclipse.javascript.debug.core.jsdi.event.EventType;
import com.privavik.eclipse.javascript.debug.core.jsdi.event.IEventProvider;
import com.privavik.eclipse.javascript.debug.core.jsdi.request.ScriptUnloadRequest;
import com.privavik.eclipse.javascript.debug.core.jsdi.request.StateResetRequest;
import com.privavik.eclipse.javascript.debug.core.monitor.JSDebugMetricsProvider;

import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;
import org.eclipse.wst.jsdt.debug.core.jsdi.event.EventQueue;
import org.eclipse.wst.jsdt.debug.core.jsdi.event.EventSet;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.BreakpointRequest;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.ExceptionRequest;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.ResumeRequest;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.ScriptLoadRequest;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.StepRequest;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.SuspendRequest;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.ThreadEnterRequest;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.ThreadExitRequest;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.VMDeathRequest;

public class JSEventQueue implements EventQueue {

    private IVirtualMachine vm;
    private IEventProvider eventProvider;
    private JSEventRequestManager eventRequestManager;

    public JSEventQueue(IVirtualMachine machine, JSEventRequestManager eventRequestManager) {
        vm = machine;
        this.eventRequestManager = eventRequestManager;
        // The provider is looked up once through the machine's adapter; remove relies on it being
        // present.
        eventProvider = machine.getAdapter(IEventProvider.class);
    }

    @Override
    public EventSet remove() {
        // -1 is passed unchanged to the provider as its timeout.
        return remove(-1);
    }

    @Override
    public EventSet remove(int timeout) {
        try {
            JSEventSet eventSet;
            do {
                // The timeout applies to each retrieval, so when several unmatched events arrive
                // in turn, the total wait of one call can be several times the timeout.
                Event event = eventProvider.retrieveEvent(timeout);
                // An event without a type ends the call with null instead of a set, so callers
                // must handle null even from remove() without a timeout.
                if (event.getEventType() == null)
                    return null;
                // The machine sees every retrieved event, including ones later dropped for lack of
                // a matching enabled request.
                vm.beforeEventDispatch(event);
                if (PlatformUtil.isWebclipse() && event.getEventType() != EventType.SUSPENDED) {
                    vU.BPW__111164asdlkfjw2asl_23(true, true);
                }
                eventSet = new JSEventSet(vm);
                switch (event.getEventType()) {
                case BREAKPOINT:
                    JSDebugMetricsProvider.breakpointHit(vm);
                    if (PlatformUtil.isWebclipse()) {
                        vU.UP__MjAxNTA4MTc_19(8);
                    }
                    // Only requests equal to the provider's breakpoint handle are reported: with
                    // two enabled breakpoint requests and a handle matching one, the set gets a
                    // single event.
                    Object breakpointHandle = event.getData();
                    for (BreakpointRequest req : eventRequestManager.breakpointRequests()) {
                        JSBreakpointRequest br = (JSBreakpointRequest) req;
                        if (req.isEnabled() && breakpointHandle.equals(br)) {
                            eventSet.add(new JSBreakpointEvent(vm, req, event.getThread(), event
                                    .getLocation()));
                        }
                    }
                    // continue in a do-while jumps to the loop condition, so it ends this pass
                    // just as break does in the other cases.
                    continue;

                case STEP:
                    for (StepRequest req : eventRequestManager.stepRequests()) {
                        if (req.isEnabled()) {
                            eventSet.add(new JSStepEvent(vm, req, event.getThread(), event
                                    .getLocation()));
                        }
                    }
                    // a step also reports to the suspend requests

                case SUSPENDED:
                    for (SuspendRequest req : eventRequestManager.suspendRequests()) {
                        if (req.isEnabled()) {
                            eventSet.add(new JSSuspendEvent(vm, req, event.getThread(), event
                                    .getLocation()));
                        }
                    }
                    break;

                case EXCEPTION:
                    // The event data is cast to String and handed to each exception event; any
                    // other payload type fails the cast and surfaces through the catch below.
                    for (ExceptionRequest req : eventRequestManager.exceptionRequests()) {
                        if (req.isEnabled()) {
                            eventSet.add(new JSExceptionEvent(vm, req, event.getThread(), event
                                    .getLocation(), (String) event.getData()));
                        }
                    }
                    break;

                // Script load and unload events expect a ScriptReference as the event data.
                case SCRIPT_LOAD:
                    for (ScriptLoadRequest req : eventRequestManager.scriptLoadRequests()) {
                        if (req.isEnabled()) {
                            eventSet.add(new JSScriptLoadEvent(vm, req, event.getThread(),
                                    (ScriptReference) event.getData()));
                        }
                    }
                    break;

                case RESUME:
                    for (ResumeRequest req : eventRequestManager.resumeRequests()) {
                        if (req.isEnabled()) {
                            eventSet.add(new JSResumeEvent(vm, req, event.getThread(), event
                                    .getLocation()));
                        }
                    }
                    break;

                case SCRIPT_UNLOAD:
                    for (ScriptUnloadRequest req : eventRequestManager.scriptUnloadRequests()) {
                        if (req.isEnabled()) {
                            eventSet.add(new JSScriptUnloadEvent(vm, req, event.getThread(),
                                    (ScriptReference) event.getData()));
                        }
                    }
                    break;

                // State-reset and VM-death events carry neither thread nor location, only the
                // machine and the request.
                case STATE_RESET:
                    for (StateResetRequest req : eventRequestManager.stateResetRequests()) {
                        if (req.isEnabled()) {
                            eventSet.add(new JSStateResetEvent(vm, req));
                        }
                    }
                    break;

                case THREAD_ENTER:
                    for (ThreadEnterRequest req : eventRequestManager.threadEnterRequests()) {
                        if (req.isEnabled()) {
                            eventSet.add(new JSThreadEnterEvent(vm, event.getThread(), req));
                        }
                    }
                    break;

                case THREAD_EXIT:
                    for (ThreadExitRequest req : eventRequestManager.threadExitRequests()) {
                        if (req.isEnabled()) {
                            eventSet.add(new JSThreadExitEvent(vm, event.getThread(), req));
                        }
                    }
                    break;

                case VM_DEATH:
                    for (VMDeathRequest req : eventRequestManager.vmDeathRequests()) {
                        if (req.isEnabled()) {
                            eventSet.add(new JSVMDeathEvent(vm, req));
                        }
                    }
                    break;
                }
            } while (eventSet.isEmpty());
            return eventSet;
        } catch (Throwable t) {
            // Every failure, including a bad cast or a null event, is logged and then rethrown
            // unchecked, so callers see a RuntimeException wrapping the cause.
            JSDebugCore.getDefault().log(t);
            throw new RuntimeException(t);
        }
    }
}
