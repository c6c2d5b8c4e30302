/*
 * Writes a CPU usage report for engine and thread services: first up to ten most recently busy
 * workers, then all tracked workers by name. Every row is laid out in fixed-width columns, with
 * the name column as wide as the longest name.
 */
package com.privavik.eclipse.code.livechat.ui.commands;

import com.privavik.eclipse.code.core.performance.PerformanceMonitor;
import com.privavik.eclipse.code.core.performance.PerformanceMonitor.ServiceUtilization;
import com.privavik.eclipse.code.core.performance.PerformanceMonitor.UtilizationOrder;
import com.privavik.eclipse.code.core.performance.PerformanceMonitor.UtilizationService;

import java.io.PrintWriter;
import java.util.SortedSet;

public class RequestCPUCommand extends AbstractCollectInformationCommand {

	public RequestCPUCommand() {
		super("Request CPU Utilization", "CPU utilization requested", "cpuusage.txt");
	}

	@Override
	protected void writeContents(PrintWriter out) throws Exception {
		// Ordered by name; this set also sets the name column width for both tables.
		SortedSet<ServiceUtilization> allUtilization = PerformanceMonitor.getInstance().getUtilization(UtilizationOrder.ByName, new UtilizationService[] {UtilizationService.Engine, UtilizationService.Thread});
		
		// get longest name
		int maxLength = 0;
		for (ServiceUtilization next: allUtilization) {
			// Stays 0 for an empty set, so headers then get no extra dashes.
			maxLength = Math.max(next.name.length(), maxLength);
		}
		SortedSet<ServiceUtilization> topUtilization = PerformanceMonitor.getInstance().getUtilization(UtilizationOrder.MostRecently, new UtilizationService[] {UtilizationService.Engine, UtilizationService.Thread});
		if (topUtilization.size() > 0) {
			out.println();
			// Heading shows the real count when under ten, e.g. three workers give "TOP 3".
			out.println("TOP " + Math.min(10, topUtilization.size()) + " RECENTLY BUSY WORKERS ==");
			out.println();
			out.print("worker");
			// "worker" is six characters, so dashes fill the rest of the name column, e.g.
			// maxLength 10 gives "worker----"; at 6 or less none are printed.
			padding(out, maxLength-6, '-');
			out.println("-recent--last---avg");
			int count = 0;
			for (ServiceUtilization next: topUtilization) {
				// Stops after the first ten in recent order.
				if (count == 10)
					break;
				writeWorker(out,maxLength,next);
				count++;
			}
		} else {
			out.println();
			out.println("No recently busy workers detected. Full list of workers follow.");
			out.println();
		}
		
		out.println();
		out.println("ALL TRACKED WORKERS ==");
		out.println();
		out.print("worker");
		padding(out, maxLength-6, '-');
		out.println("-recent--last---avg");
		for (ServiceUtilization next: allUtilization) {
			writeWorker(out, maxLength, next);
		}
	}

	/**
	 * The name is padded to maxLength, then the numbers are right-aligned in widths 7, 6 and 6,
	 * matching the header parts "-recent", "--last" and "---avg".
	 */
	private void writeWorker(PrintWriter out, int maxLength, ServiceUtilization next) {
		out.print(next.name);
		padding(out,maxLength-next.name.length(),' ');
		pad(out,next.averageCPURecent,7);
		pad(out,next.averageCPULastSample,6);
		pad(out,next.averageCPUThisVM,6);
		out.println();
	}

	/**
	 * Right-aligns a number in the given width, e.g. 42 in width 7 prints five spaces then "42";
	 * longer numbers print without padding.
	 */
	private void pad(PrintWriter out, int number, int length) {
		String val = String.valueOf(number);
		for (int x=0;x<length-val.length();x++) {
			out.print(' ');
		}
		out.print(val);
	}

	private void padding(PrintWriter out, int length, char c) {
		for (int i=0;i<length;i++) out.print(c);
	}

}
