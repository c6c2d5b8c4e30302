/*
 * Stores bytes up to maxBuf and counts the bytes it drops in extra. The limit is checked before
 * each write, so a block write that starts below maxBuf is kept whole and count can end up above
 * maxBuf.
 */
package com.privavik.eclipse.code.core.util;

import java.io.ByteArrayOutputStream;

public final class LimitedSizeByteArrayOutput extends ByteArrayOutputStream {

	private final int maxBuf;

	private int extra = 0;

	public LimitedSizeByteArrayOutput( final int maxBuf ) {        
		this.maxBuf = maxBuf;
	}

	public synchronized void write( int b ) {
		if( this.count < this.maxBuf ) {
			super.write(b);
		} else {
			setExtra(getExtra() + 1);
		}
	}

	public synchronized void write( byte[] b, int off, int len ){
		if( this.count < this.maxBuf ) {
			super.write(b, off, len);
		} else {
			setExtra(getExtra() + len);
		}
	}

	public int getExtra() {
		return extra;
	}

	public void setExtra(int extra) {
		this.extra = extra;
	}

}
