/*
 * Reports the bytes read from a wrapped stream to a progress monitor as one unit of work per
 * hundred bytes. Each read adds its byte count to the running count in work, reports the whole
 * hundreds to worked, and keeps the rest.
 */
package com.privavik.eclipse.code.core.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ProgressInputStream extends FilterInputStream {

	private SubMonitor progress;
	private int work = 0;

	protected ProgressInputStream(InputStream in, IProgressMonitor monitor, long size) {
		super(in);

		// Example: a size of 1,050 gives 10 units of work, and a size under 100 gives 0.
		progress = SubMonitor.convert(monitor, (int) (size / 100));
	}

	@Override
	public int read() throws IOException {
		int val = super.read();
		if (val >= 0) {
			work++;
			if (work > 100) {
				// Example: when work reaches 250, increments is 2, worked(2) is reported, and 50
				// bytes carry over.
				int increments = work / 100;
				work -= increments * 100;
				progress.worked(increments);
			}
		}
		return val;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int numread = super.read(b, off, len);
		work += numread;
		if (work > 100) {
			int increments = work / 100;
			work -= increments * 100;
			progress.worked(increments);
		}
		return numread;
	}

	@Override
	public int read(byte[] b) throws IOException {
		int numread = in.read(b);
		work += numread;
		if (work > 100) {
			int increments = work / 100;
			work -= increments * 100;
			progress.worked(increments);
		}
		return numread;
	}

}
