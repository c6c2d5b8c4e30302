/*
 * Wraps one Chromium SDK call frame as a JSDI stack frame and builds its variables, receiver and
 * source location lazily on first request, caching each in a field for later calls. Variables come
 * from visiting each scope of the frame. A declarative scope adds its variables sorted by name
 * within that scope, and an object-based scope adds a single virtual variable holding the scope
 * object. Evaluation runs through the frame's evaluate context, and a private callback turns a
 * thrown JavaScript value or an SDK failure into a value. Drop-to-frame goes through the VM's
 * restart-frame extension.
 */
package com.privavik.eclipse.javascript.debug.wip.core.jsdi.model;

import com.privavik.eclipse.javascript.debug.wip.core.WipDebugPlugin;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.ChromiumVirtualMachine;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.values.JSStringValue;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.values.JSUndefinedValue;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.values.JSValueFactory;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.values.JSVariable;
import com.privavik.eclipse.javascript.debug.wip.core.jsdi.values.JSVirtualVariable;

import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.chromium.sdk.CallFrame;
import org.chromium.sdk.JsDeclarativeVariable;
import org.chromium.sdk.JsEvaluateContext;
import org.chromium.sdk.JsScope;
import org.chromium.sdk.JsValue;
import org.chromium.sdk.JsVariable;
import org.chromium.sdk.SyncCallback;
import org.chromium.sdk.TextStreamPosition;
import org.chromium.sdk.util.GenericCallback;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDropToFrame;
import org.eclipse.wst.jsdt.debug.core.jsdi.Location;
import org.eclipse.wst.jsdt.debug.core.jsdi.StackFrame;
import org.eclipse.wst.jsdt.debug.core.jsdi.Value;
import org.eclipse.wst.jsdt.debug.core.jsdi.Variable;

public class ChromiumStackFrame extends ChromiumMirrorBase implements
        StackFrame, IDropToFrame {

    /**
     * Orders variables by name ignoring case, so "apple" sorts before "Banana"; it is used only to
     * sort each declarative scope's slice of the list.
     */
    private static final Comparator<Variable> VARIABLE_COMP = new Comparator<Variable>() {
        public int compare(final Variable o1, final Variable o2) {
            return o1.name().compareToIgnoreCase(o2.name());
        };
    };

    /**
     * The SDK frame that every lazily built value and every evaluation reads from.
     */
    private CallFrame frame;

    /**
     * Null until initVars runs; after that it holds the variables of all scopes in visiting order,
     * and variables() returns this same list.
     */
    private List<Variable> vars;

    private Location location;

    private Variable thisVar;

    /**
     * @param machine
     */
    public ChromiumStackFrame(final ChromiumVirtualMachine machine,
            final CallFrame frame) {
        super(machine);
        this.frame = frame;
    }

    /**
     * Fills vars only once. Because vars is assigned before any scope is visited, an exception
     * part way keeps the variables gathered so far, and later calls do not visit the scopes again.
     */
    private void initVars() {
        if (vars == null) {

            vars = new ArrayList<Variable>();

            JsScope.Visitor<Void> scopeVisitor = new JsScope.Visitor<Void>() {
                public Void visitDeclarative(
                        final JsScope.Declarative declarativeScope) {
                    // Records where this scope's variables start so that only they get sorted. For
                    // example, with 3 variables already present, only the sublist from 3 to the
                    // new size is reordered, and earlier scopes keep their place.
                    int startIndex = vars.size();

                    List<JsDeclarativeVariable> variables = declarativeScope
                            .getVariables();

                    for (JsDeclarativeVariable var : variables) {
                        vars.add(new JSVariable(machine, var));
                    }

                    Collections.sort(vars.subList(startIndex, vars.size()),
                            VARIABLE_COMP);
                    return null;
                }

                public Void visitObject(
                        final JsScope.ObjectBased objectScope) {
                    // The whole object scope becomes one entry named after its type in lower case
                    // inside angle brackets, so a type named GLOBAL shows as "<global>", with the
                    // scope object as its value.
                    vars.add(new JSVirtualVariable(
                            machine,
                            MessageFormat.format(
                                    "<{0}>", objectScope.getType().name().toLowerCase()), objectScope.getScopeObject())); //$NON-NLS-1$
                    return null;
                }
            };

            try {
                // Scopes are visited in the order the frame returns them, so the list groups
                // variables scope by scope.
                for (JsScope scope : frame.getVariableScopes()) {
                    scope.accept(scopeVisitor);
                }
            } catch (Exception e) {
                // we gotta eat it...
            }
        }
    }

    /**
     * @see org.eclipse.wst.jsdt.debug.core.jsdi.StackFrame#thisObject()
     */
    public Variable thisObject() {
        // Built once: it holds the SDK receiver when that can be read, and otherwise a virtual
        // "this" holding an undefined value, so callers always get a variable.
        if (thisVar == null) {
            JsVariable var = null;
            try {
                var = frame.getReceiverVariable();
            } catch (Exception e) {
            }
            if (var != null) {
                thisVar = new JSVariable(machine, var);
            } else {
                thisVar = new JSVirtualVariable(machine, "this", new JSUndefinedValue(machine)); //$NON-NLS-1$
            }
        }
        return thisVar;
    }

    /**
     * @see org.eclipse.wst.jsdt.debug.core.jsdi.StackFrame#variables()
     */
    public List<Variable> variables() {
        initVars();
        return vars;
    }

    /**
     * @see org.eclipse.wst.jsdt.debug.core.jsdi.StackFrame#location()
     */
    public Location location() {
        // Computed once. A frame with a script asks the machine's script manager for the script
        // reference and maps the statement start to a location. A frame without a script gets a
        // location at 0, 0 in a script with the URI "unknown-script".
        if (location == null) {
            if (frame.getScript() != null) {
                IChromiumScriptReference scriptReference = machine
                        .getScriptManager().getScriptReference(
                                frame.getScript());
                TextStreamPosition position = frame.getStatementStartPosition();
                location = scriptReference.getSourceLocation(position != null ? position.getLine() + 1
                        : -1,
                        position != null ? position.getColumn() : -1,
                        frame.getFunctionName());
            } else {
                location = new ChromiumLocation(
                        machine,
                        new ChromiumScriptReference(
                                machine,
                                URI.create("unknown-script")), //$NON-NLS-1$
                        0, 0, null);
            }
        }

        return location;
    }

    /**
     * @see org.eclipse.wst.jsdt.debug.core.jsdi.StackFrame#evaluate(java.lang.String)
     */
    public Value evaluate(String expression) {
        // An exception thrown by the call itself is recorded as a failure, so getResult reports it
        // the same way as a failure delivered through the callback.
        EvaluateResult result = new EvaluateResult();
        try {
            frame.getEvaluateContext().evaluateSync(expression, null, result);
        } catch (Exception e) {
            result.failure(e);
        }
        return result.getResult();
    }

    /**
     * Collects the outcome of one evaluation: success stores a wrapped value and failure stores
     * the cause, which getResult later turns into a string value.
     */
    private class EvaluateResult implements JsEvaluateContext.EvaluateCallback {

        private Value result;

        private Exception e;

        public void success(JsEvaluateContext.ResultOrException result) {
            // A thrown JavaScript value is returned as the result. An object is cut to the first
            // line of its value string, so "TypeError: x\n at f" becomes "TypeError: x", while a
            // newline at position 0 leaves the text whole. A thrown primitive is wrapped as it is.
            if (result.getException() != null) {
                if (result.getException().getType() == JsValue.Type.TYPE_OBJECT) {
                    String message = result.getException().getValueString();
                    int ind;
                    if ((ind = message.indexOf('\n')) > 0) {
                        message = message.substring(0, ind);
                    }
                    this.result = new JSStringValue(machine, message);
                } else {
                    this.result = JSValueFactory.wrap(machine,
                            result.getException());
                }
            } else {
                this.result = JSValueFactory.wrap(machine, result.getResult());
            }
        }

        public void failure(Exception cause) {
            this.e = cause;
        }

        public Value getResult() {
            // Only a failure that left no value becomes a message. The two SDK callback wrapper
            // messages are peeled off in that order when present, the message of the exception
            // left over is returned as a string value, and the original exception is logged.
            if (e != null && result == null) {
                Throwable unwrapped = e;
                if ("Exception occured in callback".equals(unwrapped.getMessage())) { //$NON-NLS-1$
                    unwrapped = unwrapped.getCause();
                }
                if ("Exception saved from callback".equals(unwrapped.getMessage())) { //$NON-NLS-1$
                    unwrapped = unwrapped.getCause();
                }
                result = new JSStringValue(machine, unwrapped.getMessage());
                WipDebugPlugin.getDefault().log(e);
            }
            return result;
        }
    }

    /*
     * (non-javadoc)
     * @see org.eclipse.debug.core.model.IDropToFrame#canDropToFrame()
     */
    public boolean canDropToFrame() {
        // Offers dropping only when the VM has a restart-frame extension and that extension
        // accepts this frame.
        return machine.getJavascriptVm().getRestartFrameExtension() != null
                && machine.getJavascriptVm().getRestartFrameExtension()
                        .canRestartFrame(frame);
    }

    /*
     * (non-javadoc)
     * @see org.eclipse.debug.core.model.IDropToFrame#dropToFrame()
     */
    public void dropToFrame() throws DebugException {
        // The result of the restart is not returned: a failure and a runtime error reported on
        // completion are only written to the plugin log, and success needs no action here.
        GenericCallback<Boolean> callback = new GenericCallback<Boolean>() {

            public void failure(Exception e) {
                WipDebugPlugin.getDefault().log(
                        "Failed to 'drop to frame' action", e); //$NON-NLS-1$
            }

            public void success(Boolean r) {
            }
        };
        SyncCallback syncCallback = new SyncCallback() {

            public void callbackDone(RuntimeException e) {
                if (e != null)
                    WipDebugPlugin.getDefault().log(e);
            }
        };
        // Expects canDropToFrame to have been true, because the extension is used here with no
        // null test.
        machine.getJavascriptVm().getRestartFrameExtension()
                .restartFrame(frame, callback, syncCallback);
    }

}
