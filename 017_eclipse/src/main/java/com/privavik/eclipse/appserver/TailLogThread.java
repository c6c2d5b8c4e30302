/*
 * Background thread that tails a log file and copies newly appended bytes to an output stream. It
 * starts reading at the file's current end, polls every SLEEP milliseconds and reopens from the
 * start when the file shrinks. The loop ends when setShouldContinue(false) is called or, in
 * process-based mode, when the process terminates. A console that listens for debug events is
 * unregistered once output arrives and is sent a TERMINATE event when tailing stops.
 */
package com.privavik.eclipse.appserver;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.console.IConsole;

public class TailLogThread extends Thread {
	private static final int SLEEP = 50;
	private File logFile;
	private BufferedWriter outputWriter;
	/**
	 * Volatile because another thread clears it through setShouldContinue to stop the loop.
	 */
	private volatile boolean shouldContinue = true;
	private IProcess process;
	private static final int WRITE_COUNT = 50;
	private boolean isProcessBased = true;
    private IConsole console;

	public TailLogThread(File theFile, OutputStream theOutputStream,
			IConsole console) {
		// Tails on behalf of the console's own process and keeps the console for debug-event
		// handling.
		this(theFile, theOutputStream, console.getProcess());
		this.console = console;
	}

	public TailLogThread(File theFile, OutputStream theOutputStream,
			IProcess theProcess) {
		setName("TailLogThread");
		logFile = theFile;
		outputWriter = new BufferedWriter(new OutputStreamWriter(theOutputStream));
		process = theProcess;
	}

	public void run() {
		if (!logFile.exists()) {
			return;
		}
		long fileLength = logFile.length();
		RandomAccessFile raFile = openFileAtTail(logFile);
		// When process-based mode is off, only shouldContinue ends the loop, and the process is
		// not consulted.
		for (; shouldContinue && !(isProcessBased() && process.isTerminated()); ) {
			try {
				long currentLength = logFile.length();
				// A length below the last seen one means the file was truncated or replaced, so
				// reading restarts at offset 0.
				if (currentLength < fileLength) {
					closeFile(raFile);
					raFile = openFileAtStart(logFile);
				}
				fileLength = currentLength;
				int count = readFileAndWrite(raFile, outputWriter);
				// Once any output has been copied, the console stops receiving debug events from
				// DebugPlugin.
				if(count > 0){
					if ( console instanceof IDebugEventSetListener ){
						DebugPlugin.getDefault( ).removeDebugEventListener( (IDebugEventSetListener) console 
							 );
					}
				}
			} catch (IOException ex) {
			}
			try {
				sleep(SLEEP);
			} catch (InterruptedException e) {
			}
		}
		if (raFile != null) {
			closeFile(raFile);
		}
		// After tailing ends, the console is told directly that its process terminated.
		if ( console instanceof IDebugEventSetListener )
		{
			( (IDebugEventSetListener)console ).handleDebugEvents( new DebugEvent[] {
							new DebugEvent(console.getProcess( ),
									DebugEvent.TERMINATE)
							} );
		}
	}

	private void closeFile(RandomAccessFile raFile) {
		try {
			raFile.close();
		} catch (IOException ex) {
		}
	}

	private int readFileAndWrite(RandomAccessFile raFile, BufferedWriter theWriter) throws IOException {
		int writes = 0;
		byte[] read = readFromFile(raFile);
		// Caps one pass at WRITE_COUNT chunks; with 16384-byte chunks that is at most 819200 bytes
		// before the thread sleeps again.
		for (; read != null && writes < WRITE_COUNT; ) {
			theWriter.write(new String(read));
			theWriter.flush();
			writes++;
			read = readFromFile(raFile);
		}
		return writes;
	}

	/**
	 * Returns the bytes between the file pointer and the current end, at most 16384 per call, or
	 * null when nothing is left or reading fails.
	 */
	private byte[] readFromFile(RandomAccessFile raFile) {
		try {
			long currentPos = raFile.getFilePointer();
			long remaining = raFile.length() - currentPos;
			if (remaining <= 0) {
				return null;
			} else {
				long readAmount = Math.min(remaining, 16384);
				byte[] buffer = new byte[(int) readAmount];
				raFile.read(buffer);
				return buffer;
			}
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Seeking to the end skips content that existed before tailing began, so only new output is
	 * copied.
	 */
	private RandomAccessFile openFileAtTail(File logFile) {
		try {
			RandomAccessFile raFile = new RandomAccessFile(logFile, "r");
			raFile.seek(raFile.length());
			return raFile;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return null;
	}
	
	private RandomAccessFile openFileAtStart(File logFile) {
		try {
			return new RandomAccessFile(logFile, "r");
		} catch (FileNotFoundException e) {
		}
		return null;
	}
	
	/**
	 * Called from another thread to stop the tail loop; the thread exits within about one SLEEP
	 * interval plus the current pass.
	 */
	public void setShouldContinue(boolean theContinue) {
		shouldContinue = theContinue;
	}

	public boolean isProcessBased() {
		return isProcessBased;
	}

	public void setProcessBased(boolean isProcessBased) {
		this.isProcessBased = isProcessBased;
	}
}
