/*
 * Totals live preview usage from metrics records under /codemix/livepreview/ and turns the totals
 * into one HTML line. accept adds each matching record's value to a running sum, getDescription
 * formats the sums, and reset sets them back to zero.
 */
package com.privavik.eclipse.code.livepreview.metrics;

import com.privavik.eclipse.code.monitor.BaseDescribingMetricsVisitor;
import com.privavik.eclipse.code.monitor.IMetricsData;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class LivePreviewMetricsVisitor extends BaseDescribingMetricsVisitor {

	private static final IPath NODE_PATH = new Path("/codemix/livepreview/");

	private long usageMinutes;
	private long changes;

	@Override
	public String getDescription() {
		// With zero minutes the result is the empty string, even when changes were counted.
		if (usageMinutes > 0) {
			String hours = "";
			// Whole hours only. For 125 minutes hrs is 2, giving "2 hours 5 minutes"; for 61
			// minutes it gives "1 hour 1 minute"; below 60 the hour part is left out.
			long hrs = usageMinutes / 60;
			if (hrs > 1) {
				hours = "" + hrs + " hours ";
			} else if (hrs > 0) {
				hours = "" + hrs + " hour ";
			}

			// Only a remainder of exactly 1 is singular, so 120 minutes gives "2 hours 0 minutes".
			String minutes = usageMinutes % 60 != 1 ? (usageMinutes % 60)
					+ " minutes" : (usageMinutes % 60) + " minute";

			return String
					.format("<p>- Live Preview has synchronized <b>%d</b> changes to your browser over %s</p>",
							changes, hours + minutes);
		}

		return "";
	}

	@Override
	public void accept(IMetricsData data) {
		if (shouldRecord("usage_minutes", data)) {
			usageMinutes += getLongIntValue(data);
		}

		if (shouldRecord("changes_count", data)) {
			changes += getLongIntValue(data);
		}
	}

	/**
	 * A record counts only if its name matches exactly and its path lies under NODE_PATH.
	 */
	private boolean shouldRecord(String name, IMetricsData data) {
		if (data.getName().equals(name) && getNodePath().isPrefixOf(data.getPath())) {
			return true;
		}
		return false;
	}

	@Override
	public IPath getNodePath() {
		return NODE_PATH;
	}

	@Override
	public void reset() {
		usageMinutes = 0;
		changes = 0;
	}
}
