/*
 * Models the JavaScript thread of a Chromium VM as a state object that the owner swaps on VM
 * events. resumed() installs a shared running state with no frames, and suspended(context)
 * installs a new suspended state built from the SDK debug context. Frame, breakpoint, resume and
 * suspend queries go to whichever state is current. A step kind set by setStepType is read and
 * then cleared when a suspended state resumes, so each request affects one resume.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi.model;

import com.privavik.eclipse.javascript.debug.core.jsdi.IThreadReference;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.chromium.sdk.CallFrame;
import org.chromium.sdk.CallbackSemaphore;
import org.chromium.sdk.DebugContext;
import org.eclipse.wst.jsdt.core.UnimplementedException;
import org.eclipse.wst.jsdt.debug.core.jsdi.StackFrame;

/**
 * Holds a reference to a running VM thread, and any active stack frames
 * 
 */
public class ChromiumThreadReference extends ChromiumMirrorBase implements
        IThreadReference {

    /**
     * Behaviour that differs between a running and a paused VM; the thread forwards its calls to
     * one instance at a time.
     */
    private interface StepState {
        void resume();

        void suspend();

        boolean isSuspended();

        boolean isAtBreakpoint();

        int getFrameCount();

        StackFrame getFrame(int index);

        List<ChromiumStackFrame> getFrames();
    }

    /**
     * Holds the debug context of one pause. Frames are built from it only once, so repeated
     * queries during that pause return the same frame objects.
     */
    public class SuspendedStepState implements StepState {

        private DebugContext context;

        private List<ChromiumStackFrame> frames;

        public SuspendedStepState(DebugContext context) {
            this.context = context;
        }

        private void initFrames() {
            if (frames == null) {
                frames = new ArrayList<ChromiumStackFrame>();
                for (CallFrame frame : context.getCallFrames()) {
                    frames.add(new ChromiumStackFrame(machine, frame));
                }
            }
        }

        public boolean isAtBreakpoint() {
            // Counts as at a breakpoint when the context reports at least one breakpoint hit.
            return !context.getBreakpointsHit().isEmpty();
        }

        public int getFrameCount() {
            initFrames();
            return frames.size();
        }

        public StackFrame getFrame(int index) {
            initFrames();
            // An index at or past the frame count returns null; for example, index 3 with 3 frames
            // gives null.
            if (index >= frames.size())
                return null;
            return frames.get(index);
        }

        public List<ChromiumStackFrame> getFrames() {
            initFrames();
            return frames;
        }

        public void resume() {
            final DebugContext.StepAction DModelStepAction;

            // step types: 1 = into, 2 = over, 3 = return, anything else continues
            switch (stepType) {
            case 1:
                DModelStepAction = DebugContext.StepAction.IN;
                break;
            case 2:
                DModelStepAction = DebugContext.StepAction.OVER;
                break;
            case 3:
                DModelStepAction = DebugContext.StepAction.OUT;
                break;
            default:
                DModelStepAction = DebugContext.StepAction.CONTINUE;
                break;
            }
            // Continues with a step count of 1 and then waits on the semaphore for the SDK to call
            // back, for at most the semaphore's default time.
            CallbackSemaphore callback = new CallbackSemaphore();
            callback.tryAcquireDefault(context.continueVm(DModelStepAction, 1,
                    null, callback));
            // Clearing to 0 makes the next resume a plain continue unless a new step type is set
            // first.
            stepType = 0;
        }

        public void suspend() {
            // Can't change context
        }

        public boolean isSuspended() {
            return true;
        }
    }

    /**
     * Shared state for a running VM: it reports no frames, resume does nothing, and suspend asks
     * the VM to pause with no callback. The paused state arrives later through suspended().
     */
    private final StepState RUNNING_STATE = new StepState() {

        public void resume() {
        }

        public void suspend() {
            machine.getJavascriptVm().suspend(null);
        }

        public boolean isSuspended() {
            return false;
        }

        public List<ChromiumStackFrame> getFrames() {
            return Collections.emptyList();
        }

        public StackFrame getFrame(int index) {
            return null;
        };

        public int getFrameCount() {
            return 0;
        }

        public boolean isAtBreakpoint() {
            return false;
        }
    };

    /**
     * Starts as running and changes only through resumed() and suspended().
     */
    private StepState stepState = RUNNING_STATE;

    /**
     * Step kind for the next resume, using the codes listed in SuspendedStepState.resume(); 0
     * means continue.
     */
    private int stepType;

    /**
     * @param machine
     */
    public ChromiumThreadReference(ChromiumVirtualMachine machine) {
        super(machine);
    }

    /**
     * Takes effect only if set before a resume from the suspended state, which reads the value and
     * resets it; a resume while running leaves it unchanged.
     */
    public void setStepType(int type) {
        this.stepType = type;
    }

    public void resumed() {
        this.stepState = RUNNING_STATE;
    }

    public void suspended(DebugContext context) {
        // A new state for each pause, so frames cached for an earlier pause are not reused.
        this.stepState = new SuspendedStepState(context);
    }

    /**
     * @see org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference#frameCount()
     */
    public int frameCount() {
        return stepState.getFrameCount();
    }

    /**
     * @see org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference#frame(int)
     */
    public StackFrame frame(int index) {
        return stepState.getFrame(index);
    }

    /**
     * @see org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference#frames()
     */
    public List<ChromiumStackFrame> frames() {
        return stepState.getFrames();
    }

    /**
     * @see org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference#interrupt()
     */
    public void interrupt() {
        throw new UnimplementedException();
    }

    /**
     * @see org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference#resume()
     */
    public void resume() {
        stepState.resume();
    }

    /**
     * @see org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference#suspend()
     */
    public void suspend() {
        stepState.suspend();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference#status()
     */
    public int status() {
        return -1;
    }

    /**
     * @see com.privavik.eclipse.javascript.debug.core.jsdi.IThreadReference#isAtBreakpoint()
     */
    public boolean isAtBreakpoint() {
        return stepState.isAtBreakpoint();
    }

    /**
     * @see com.privavik.eclipse.javascript.debug.core.jsdi.IThreadReference#isSuspended()
     */
    public boolean isSuspended() {
        return stepState.isSuspended();
    }

    public String name() {
        // The thread name comes from the VM embedder, not from this object.
        return machine.getJavascriptVmEmbedder().getThreadName();
    }
}
