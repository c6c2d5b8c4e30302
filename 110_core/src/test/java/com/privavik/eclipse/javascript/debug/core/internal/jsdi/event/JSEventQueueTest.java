package com.privavik.eclipse.javascript.debug.core.internal.jsdi.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privavik.eclipse.javascript.debug.core.breakpoints.ILocationTranslator;
import com.privavik.eclipse.javascript.debug.core.breakpoints.NoopLocationTranslator;
import com.privavik.eclipse.javascript.debug.core.jsdi.AbstractJSVirtualMachine;
import com.privavik.eclipse.javascript.debug.core.jsdi.event.Event;
import com.privavik.eclipse.javascript.debug.core.jsdi.event.EventType;
import com.privavik.eclipse.javascript.debug.core.jsdi.event.IEventProvider;
import com.privavik.eclipse.javascript.debug.core.jsdi.request.IJSBreakpointRequest;
import com.privavik.eclipse.javascript.debug.core.jsdi.request.IRequestProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;
import org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference;
import org.eclipse.wst.jsdt.debug.core.jsdi.event.EventSet;
import org.eclipse.wst.jsdt.debug.core.jsdi.event.SuspendEvent;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.SuspendRequest;
import org.junit.Test;

public class JSEventQueueTest {

	/** An engine whose raw events a test feeds in. */
	static class FedVM extends AbstractJSVirtualMachine {
		static final LinkedBlockingQueue<Event> RAW = new LinkedBlockingQueue<Event>();
		final List<Object> breakpoints = new ArrayList<Object>();

		FedVM() {
			super(null, null, true, true, false);
		}

		protected ILocationTranslator createLocationTranslator() {
			return new NoopLocationTranslator();
		}

		protected IEventProvider createEventProvider() {
			return timeToWait -> RAW.take();
		}

		protected IRequestProcessor createRequestProcessor() {
			return new IRequestProcessor() {
				public Object createBreakpoint(IJSBreakpointRequest request) {
					breakpoints.add(request);
					return request;
				}

				public void removeBreakpoint(Object id) {
					breakpoints.remove(id);
				}
			};
		}

		public boolean supportsHotSync() { return false; }
		public void hotSync(IFile file) { }
		public String name() { return "fed"; }
		public List<ScriptReference> allScripts() { return Collections.emptyList(); }
		public void resume() { }
		public void suspend() { }
		public void terminate() { }
	}

	/** A raw suspension reaches each enabled suspend request as one suspend event of the thread. */
	@Test
	public void suspensionIsDeliveredToEnabledSuspendRequests() throws Exception {
		FedVM vm = new FedVM();
		SuspendRequest enabled = vm.eventRequestManager().createSuspendRequest(null);
		enabled.setEnabled(true);
		vm.eventRequestManager().createSuspendRequest(null); // left disabled
		ThreadReference thread = null;
		FedVM.RAW.add(new Event(EventType.SUSPENDED, thread, null, null));

		EventSet set = vm.eventQueue().remove();

		assertEquals(1, set.size());
		SuspendEvent event = (SuspendEvent) set.iterator().next();
		assertSame(enabled, event.request());
		assertSame(vm, event.virtualMachine());
	}

	/** Raw events that no enabled request asks for are consumed; the queue waits for the next one. */
	@Test
	public void eventsWithoutEnabledRequestsAreSkipped() throws Exception {
		FedVM vm = new FedVM();
		vm.eventRequestManager().createVMDeathRequest().setEnabled(true);
		FedVM.RAW.add(new Event(EventType.SUSPENDED, null, null, null));
		FedVM.RAW.add(new Event(EventType.VM_DEATH, null, null, null));

		EventSet set = vm.eventQueue().remove();

		assertTrue(set.iterator().next() instanceof JSVMDeathEvent);
	}

	/** Enabling a breakpoint request asks the engine for a breakpoint; deleting it removes it, once. */
	@Test
	public void deletedBreakpointRequestIsRemovedFromEngineAndCannotChange() throws Exception {
		FedVM vm = new FedVM();
		org.eclipse.wst.jsdt.debug.core.jsdi.request.BreakpointRequest req = vm.eventRequestManager().createBreakpointRequest(null);
		req.setEnabled(true);
		assertEquals(1, vm.breakpoints.size());

		vm.eventRequestManager().deleteEventRequest(req);

		assertTrue(vm.breakpoints.isEmpty());
		assertTrue(vm.eventRequestManager().breakpointRequests().isEmpty());
		try {
			req.setEnabled(true);
			fail();
		} catch (IllegalStateException e) {
			// deleted
		}
	}
}
