package com.privavik.eclipse.code.core.extensions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Cross-process lock on a directory, held as an OS file lock on a uniquely named instance-*.lock
 * file inside it. Within one JVM, one instance per canonical path is shared through the cache and
 * reference-counted.
 */
public class DirectoryLock {
	public static class LockFailedException extends Exception {
		private static final long serialVersionUID = 1L;

		public LockFailedException(String message, Throwable e) {
			super(message, e);
		}	
	}
	
	private static final String LOCK_FILE_SUFFIX = ".lock";
	private static final String LOCK_FILE_PREFIX = "instance-";
	// maintain a profile lock cache
	private static final Map<String, DirectoryLock> cache = new HashMap<String, DirectoryLock>();

	static {
		// On JVM exit every cached lock is released fully, whatever its count, so its lock file is
		// removed.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				// Iterates over a copy because release() removes entries from the cache.
				for (DirectoryLock next : new HashSet<DirectoryLock>(cache.values())) {
					next.lockCount = 1;
					next.release();
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		});
	}

	/**
	 * Convenience method for getting a profile lock. 
	 * 
	 * Each time a lock is obtained for the same profile data location in the same JVM, the same lock instance is returned.
	 * Each call should be balanced with a call to {@link #release()}.  The resources for a lock are not released by the
	 * release method unless the lock was obtained by the last caller of this method (lock count is 1) 
	 * @param directoryToLock the directory to lock
	 * @throws LockFailedException if lock cannot be obtained.
	 */
	public static DirectoryLock getDirectoryLock(File directoryToLock) throws LockFailedException {
		try {
			// Canonicalising makes different paths to the same directory share one cache entry. If
			// it fails, the path is used as given.
			directoryToLock = directoryToLock.getCanonicalFile();			
		} catch (IOException e) {
			// non-fatal... i.e. I think that the lock will still work...
			Logger.getLogger(DirectoryLock.class.getName()).log(Level.WARNING, "Unable to determine canonical path for profile directory", e);
		}
		DirectoryLock cachedLock = cache.get(directoryToLock.getAbsolutePath());
		if (cachedLock != null){
			// Every reuse needs a matching release(). Resources are freed only when the count is
			// back at 1 and release is called.
			cachedLock.lockCount++;
			return cachedLock;
		}
		// The result is ignored. If the directory cannot be created, creating the lock file fails
		// and is retried like any IOException.
		directoryToLock.mkdir();
		
		// Two retries allow at most three attempts, 250 ms apart. Only IOException and
		// OverlappingFileLockException are retried; anything else fails at once.
		int tries = 2;
		while (true) {
			try {
				return internalGetProfileLock(directoryToLock, String.valueOf(System.currentTimeMillis()));
			} catch (IOException e) {
				if (tries == 0) {
					throw new LockFailedException("Could not obtain a profile lock for " + directoryToLock, e);
				}
			} catch (OverlappingFileLockException e) {
				if (tries == 0) {
					throw new LockFailedException("Could not obtain a profile lock for " + directoryToLock, e);
				}
			} catch (Throwable t) {
				throw new LockFailedException("Unexpected error obtaining lock for " + directoryToLock, t); 
			}
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
			}
			tries--;
		}
	}
	
	/**
	 * Cleanly obtains a profile lock and ensures that all resources are handled.
	 * @param directoryToLock the directory to lock
	 * @param lockReason text written into the lock file
	 */
	private static DirectoryLock internalGetProfileLock(File directoryToLock, String lockReason) throws IOException, OverlappingFileLockException {
		// Each attempt creates a fresh temp file, so each process locks its own file instead of
		// contending for a shared one.
		File lockFile = File.createTempFile(LOCK_FILE_PREFIX, LOCK_FILE_SUFFIX, directoryToLock);
		// Lets the file disappear at normal JVM exit even if release() is never called.
		lockFile.deleteOnExit();
		
		// Stays true on every failure path, so the channel is closed and the file deleted. Once it
		// is false, both belong to the returned DirectoryLock.
		boolean needsCleanup = true;
		try {
			FileChannel channel = new RandomAccessFile(lockFile, "rw").getChannel();
			try {
				FileLock lock = channel.tryLock();
				if (lock == null) {
					throw new IOException("Could not obtain a lock on the profile");
				}
				channel.write(ByteBuffer.wrap(lockReason.getBytes()));
				// Forces the reason to disk so another process reading the file sees it.
				channel.force(true);
				needsCleanup = false;
				return new DirectoryLock(directoryToLock, lockFile, channel, lock);
			} finally {
				if (needsCleanup) {
					safeClose(channel);
				}
			}
		} finally {
			if (needsCleanup) {
				lockFile.delete();
			}
		}
	}

	private static void safeClose(Channel channel) {
		if (channel == null) {
			return;
		}
		try {
			channel.close();
		} catch (IOException e) {
			Logger.getLogger(DirectoryLock.class.getName()).log(Level.WARNING, "Could not close channel: " + channel, e);
		}
	}

	private static void safeRelease(FileLock lock) {
		if (lock == null) {
			return;
		}
		try {
			lock.release();
		} catch (IOException e) {
			Logger.getLogger(DirectoryLock.class.getName()).log(Level.WARNING, "Could not release file lock: " + lock, e);
		}
	}
	
	private File directoryToLock;
	private File lockFile;
	private FileChannel channel;
	private FileLock lock;
	private int lockCount = 1;

	private DirectoryLock(File directory, File lockFile, FileChannel channel, FileLock lock) {
		this.directoryToLock = directory;
		this.lockFile = lockFile;
		this.channel = channel;
		this.lock = lock;
		// Registering here makes every successfully built lock reachable from the cache and the
		// shutdown hook.
		cache.put(directory.getAbsolutePath(), this);
	}
	
	/**
	 * Logs and returns a WARNING status when another live lock file exists. Throws
	 * IllegalStateException once the lock is fully released.
	 */
	public IStatus verifyOnlyLock() {
		checkReleased();
		IStatus onlyLock = isOnlyLock();
		if (!onlyLock.isOK()) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, onlyLock.getMessage());
		}
		return onlyLock;
	}
	
	/**
	 * Checks if this lock is the only lock in the profile directory.
	 *   
	 * As part of this method, obsolete lock files are removed
	 */
	private IStatus isOnlyLock() {
		File locksDir = lockFile.getParentFile();
		// Only instance-*.lock files other than this one are considered.
		File[] lockFiles = locksDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.equals(lockFile.getName())) {
					return false;
				}
				return name != null && name.endsWith(LOCK_FILE_SUFFIX) && name.startsWith(LOCK_FILE_PREFIX);
			}
		});
		
		//sort in ascending order
		Arrays.sort(lockFiles, new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				// Returns the sign of the long difference instead of casting it, because a large
				// gap would overflow an int.
				long compare = o1.lastModified() - o2.lastModified();
				if (compare == 0) {
					return 0;
				}
				return compare < 0 ? -1 : 1;
			}
		});
		for (File file : lockFiles) {
			try {
				if (lockFile.getCanonicalPath().equals(file.getCanonicalPath())) {
					//this is me
					continue;
				}
			} catch (IOException e1) {
				throw new IllegalStateException("Could not determine canonical path for a file that exists"); //$NON-NLS-1$
			}
			FileLock lock = null;
			FileChannel channel = null;
			try {
				// A file that can be locked is stale; one that cannot is held by a live process.
				// Inside this JVM, tryLock on a file this JVM already locks throws
				// OverlappingFileLockException, which counts as held.
				channel = new RandomAccessFile(file, "rw").getChannel(); //$NON-NLS-1$
				lock = channel.tryLock();
			} catch (FileNotFoundException e) {
				// The file vanished between listing and opening, so nothing holds it.
				continue;
			} catch (Exception e) {
				//treat most exceptions as if there was still a lock on the file.
			} finally {
				// Any lock taken here is released and its channel closed before the verdict, so
				// the check never keeps another instance's file.
				safeRelease(lock);
				safeClose(channel);
			}
			if (lock == null) {
				//another process has a lock
				readReason(file);
				return new Status(Status.WARNING, "com.privavik.eclipse.code.core", 
						"Another instance of CodeMix has a lock file at " + file.getPath());
			}
			//we aquired the lock, so it's not really a lock, just a left over lock file. 
			if (file.exists()) {
				// This is reached only when this process got the lock, meaning there is no live
				// owner, so the leftover file is removed.
				file.delete();
			}
		}
		return Status.OK_STATUS;
	}
	
	private static String readReason(File file) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
			// Only the first line is read. It holds the timestamp text written by
			// internalGetProfileLock.
			String line = in.readLine();
			return line;
		} catch (IOException e) {
			String msg = "Unable to extract lock reason from other lock file: " //$NON-NLS-1$
					+ file.getAbsolutePath(); 
			System.out.println(msg);
			e.printStackTrace();
			Logger.getLogger(DirectoryLock.class.getName()).log(Level.WARNING, msg, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	private void checkReleased() {
		if (lockFile == null) {
			throw new IllegalStateException("ProfileLock was released");
		}
	}

	/**
	 * Release the profile lock if not shared otherwise just decrement lock counter
	 */
	public void release() {
		// Shared holders only decrement the count; the last holder frees the lock file.
		if (lockCount > 1) {
			lockCount--;
			return;
		}
		// After a full release every field is null, so a further release() call does nothing.
		if (directoryToLock != null) {
			cache.remove(directoryToLock.getAbsolutePath());
		}
		safeRelease(lock);
		safeClose(channel);
		if (lockFile != null && lockFile.exists()) {
			lockFile.delete();
		}
		/* null all pointers to ensure that we see a NPE if we ever attempt to use a closed / released profile lock */
		directoryToLock = null;
		lock = null;
		channel = null;
		lockFile = null;
	}
}
