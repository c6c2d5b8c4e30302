/*
 * Creates begin and end events in the Chrome tracing JSON format and collects them in a static
 * sink that Gson writes to a temporary file. An end event from finish shares the id, name and
 * category of its begin event so the viewer can pair them. The sink exists only while network
 * tracing is on.
 */
package com.privavik.eclipse.code.core.engine;

import com.privavik.eclipse.code.core.CodeCore;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.io.Files;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This class represents an event that can be sent to the chrome tracing view.
 */
public class TraceEvent {

	/**
	 * create stores only the constant's name in cat.
	 */
	enum TraceCategories {
		GENERAL { public String color() { return null; } }, 
		INCOMING { public String color() { return "bad"; } }, 
		OUTGOING { public String color() {return "good";} }, 
		OTHER { public String color() { return null; } };
		public abstract String color();
	};

	/**
	 * Gson writes these fields directly, so their names are the top-level keys of the trace file.
	 */
	public static class GoogleChromeTraceEvents implements TraceEvents {
		List<TraceEvent> traceEvents = Lists.newArrayList();
		String displayTimeUnit = "ms";

		@Override
		public void event(TraceEvent e) {
			traceEvents.add(e);
		}
	}
	
	
	/**
	 * create(String) takes the current value as its event id and then increments it.
	 */
	static long glovalId = 0x1000000000l;
	
	/** Always 1 */
	final long pid = 1;
	final long id;
	/** Thread id */
	long tid;
	/** microseconds */
	final double ts = System.nanoTime() / 1000;
	/** b=begin async, e=end async */
	String ph;
	String name;
	String cat;
	/** Optional event metadata */
	Map<String, Object> args;
	
	/**
	 * Null while tracing is off, so there is nowhere to record events.
	 */
	public static TraceEvents traceEvents = CodeCore.isNetworkTracing() ? new GoogleChromeTraceEvents() : null;
	
	public static boolean shouldTraceNetwork() {
		return CodeCore.isNetworkTracing();
	}

	public static void traceNetwork(boolean b) {
		CodeCore.setNetworkTracing(b);
		// Turning tracing off keeps the existing sink and its events until the next save.
		if(b && traceEvents == null) {
			traceEvents = new GoogleChromeTraceEvents();
		}
	}
	
	private TraceEvent(long id) {
		super();
		this.id = id;
	}

	public static TraceEvent create(String name) {
		return create(name, glovalId++, TraceCategories.OTHER, Collections.emptyMap());
	}
	
	public static TraceEvent create(String name, long id, TraceCategories cat, Map<String, Object> args) {
		TraceEvent e = new TraceEvent(id);
		e.name = name;
		e.tid = 1;
		e.ph = "b"; // Always async
		e.cat = cat.name();
		// The id and name are inserted first, so caller args with the same keys overwrite them.
		e.args = Maps.newLinkedHashMap();
		e.args.put("id", id);
		e.args.put("name", name);
		e.args.putAll(args);
		return e;
	}

	public TraceEvent finish(JsonElement res) {
		// A new end event is returned and this one is left unchanged. Its ts is taken now, so the
		// traced span runs from create to finish.
		TraceEvent e = new TraceEvent(id);
		e.tid = tid;
		e.ph = "e";
		e.name = name;
		e.cat = cat;
		e.args = Maps.newLinkedHashMap();
		e.args.put("result", res);
		return e;
	}
	
	public TraceEvent finish() {
		return finish(null);
	}
	
	/**
	 * @return the saved file, or null if saving failed
	 */
	public static File saveCommunicationsFileAndClear() {
		try {
			File temp = File.createTempFile("communications", ".json");
			// If traceEvents is null, Gson writes the text null.
			com.google.common.io.Files.write(
					new GsonBuilder().create().toJson(traceEvents), 
					temp, 
					Charsets.UTF_8);
			System.out.println(
				Joiner.on('\n').join(Lists.newArrayList(
					Strings.repeat("-=-", 20),
					"Performance snapshot is saved to file:",
					temp.getAbsolutePath(),
					"Open chrome://tracing in Google Chrome and drag this file there",
					Strings.repeat("-=-", 20)
				)));
			// Recorded events are discarded only after a successful write. On an IOException the
			// sink is kept.
			traceEvents = CodeCore.isNetworkTracing() ? new GoogleChromeTraceEvents() : null;
			return temp;
		} catch (IOException e) {
			System.out.println("Error saving communicaitons file");
			return null;
		}
	}
	
}
