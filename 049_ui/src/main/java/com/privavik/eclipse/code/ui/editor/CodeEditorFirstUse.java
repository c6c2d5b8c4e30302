package com.privavik.eclipse.code.ui.editor;

import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;

import org.eclipse.core.resources.IProject;

/**
 * Helper, used to report the time passed since the Code installation time till the first file has been opened in Code editor.
 */
public class CodeEditorFirstUse {
    /**
     * Buckets in milliseconds: up to 5 minutes, 30 minutes, 80 minutes, 8 hours, then beyond. Each
     * minimum is the previous maximum + 1, so non-negative values always match. Negative values
     * match none and get null.
     */
    private static enum Thresholds {
	immediately(0, 5 * 60 * 1000), withinminutes(5 * 60 * 1000 + 1,
		30 * 60 * 1000), withinanhour(30 * 60 * 1000 + 1,
		80 * 60 * 1000), insomehours(80 * 60 * 1000 + 1, 480 * 60 * 1000), insomedays(
		480 * 60 * 1000 + 1, Long.MAX_VALUE);

	private long min;
	private long max;

	private Thresholds(long min, long max) {
	    this.min = min;
	    this.max = max;
	}

	@Override
	public String toString() {
	    return min + ".." + max;
	}

	public static Thresholds valueOf(long msSinceInstall) {
	    for (Thresholds t : values())
		if (t.min <= msSinceInstall && t.max >= msSinceInstall)
		    return t;
	    return null;
	}
    }

    public static void track(long msSinceInstall, IProject fileProject,
	    String fileExtension) {
	Thresholds threshold = Thresholds.valueOf(msSinceInstall);
	report("opened");
	// A null threshold (negative elapsed time) skips the timing report.
	if (threshold != null)
	    report("timing", "frominstall", threshold.name());
	report("type", fileExtension);
	// Any failure reading the project's natures is swallowed. Earlier reports stay recorded.
	try {
	    for (String id : fileProject.getDescription().getNatureIds()) {
		report("nature", id);
	    }
	} catch (Exception e) {
	}
    }

    /**
     * Parts are joined with a leading slash, e.g. "/timing/frominstall/immediately".
     */
    private static void report(String... suffix) {
	StringBuffer buf = new StringBuffer();
	for (String part : suffix) {
	    buf.append('/').append(part);
	}
	CodeMetricsProvider.record(
		CodeMetricsProvider.CodeMetricAction.FIRST$EDITOR, buf
			.toString(), 1);
    }
}
