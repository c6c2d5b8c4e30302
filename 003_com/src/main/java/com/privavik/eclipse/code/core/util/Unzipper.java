/*
 * Extracts a zip archive into a folder in one streaming pass and rejects entries or link targets
 * that resolve outside it. Entries of known size under 4 KB are read into memory and handed
 * through a bounded queue to four daemon writer threads. Larger entries and entries of unknown
 * size are copied on the calling thread, and Unix symlink entries become symbolic links. The
 * working flag and exception field are shared with the writers: unzip clears working so they drain
 * and stop, and rethrows any exception a writer recorded.
 */
package com.privavik.eclipse.code.core.util;

import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.core.CodeCore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class Unzipper {
	
	private static final int SMALL_FILE_WRITE_THREADS = 4;
	/**
	 * put blocks once 100 entries are waiting, which caps buffered data at about 100 × 4 KB.
	 */
	private static final int SMALL_FILE_QUEUE_SIZE = 100; // size of the data is limited by the threshold size
	
	private static final int SMALL_FILE_THRESHOLD = 4 * 1024; // Files smaller than this in a package are treated differently
	
	private File archiveFile;
	private File destinationFolder;
	private volatile boolean working = false;
	/**
	 * Set by a writer thread when a write fails, and checked by unzip before each entry and after
	 * the writers are joined.
	 */
	private Exception exception;
	
	public class SmallFile {
		private byte[] data;
		private File path;
	}
	
	public class SmallFileWriter extends Thread {
		private BlockingQueue<SmallFile> files;
		
		private int errors = 0;
		
		public SmallFileWriter( BlockingQueue<SmallFile> files ) {
			super( "WriteSmallFiles" );
			setDaemon( true );
			this.files = files;
		}
		
		@Override
		public void run() {
			// The one second poll lets each writer recheck working, so the join in unzip returns
			// within about a second once the queue is empty.
			while( Unzipper.this.working || ! this.files.isEmpty() ) {
				SmallFile next = null;
				try {
					next = this.files.poll( 1, TimeUnit.SECONDS );
				} catch( InterruptedException e ) {
					// ignore
				}
				if( next != null ) {
					// A write that fails on an existing file only counts as a skipped overwrite;
					// any other failure is stored for unzip to rethrow.
					try( FileOutputStream out = new FileOutputStream( next.path ) ) {
						out.write( next.data );
					} catch( IOException ioe ) {
						// Check and ignore if it's simply a write-over
						if( next.path.exists() ) {
							errors++;
						} else {
							Unzipper.this.exception = ioe;
						}
					}
					if( ! PlatformUtil.isWindowsPlatform() ) {
						next.path.setExecutable( true, false );
					}
				}
			}
		}
		
	}
	
	public Unzipper( File archiveFile, File destinationFolder ) {
		this.archiveFile = archiveFile;
		this.destinationFolder = destinationFolder;
	}
	
	private static boolean isWithinFolder( File folder, File candidate ) throws IOException {
		String folderPath = folder.getCanonicalPath();
		String candidatePath = candidate.getCanonicalPath();
		// The trailing separator stops a sibling such as /out-old from passing as inside /out.
		String prefix = folderPath.endsWith( File.separator ) ? folderPath : folderPath + File.separator;
		return candidatePath.equals( folderPath ) || candidatePath.startsWith( prefix );
	}
	
	public boolean unzip( IProgressMonitor monitor ) {
		
		this.exception = null;
		
		// Set before the writers start, so none of them exits at once on an empty queue.
		this.working = true;
		
		try {
			
			// Create an async queue to hold small files being written
			
			BlockingQueue<SmallFile> smallFileQueue = new ArrayBlockingQueue<>( SMALL_FILE_QUEUE_SIZE );
			
			// Start the threads that will pump from the async queue
			SmallFileWriter[] writers = new SmallFileWriter[SMALL_FILE_WRITE_THREADS];
			for( int i = 0; i < SMALL_FILE_WRITE_THREADS; ++ i ) {
				writers[i] = new SmallFileWriter( smallFileQueue );
				writers[i].start();
			}
			
			ZipArchiveInputStream zipFile = null;
			try {
				zipFile = new ZipArchiveInputStream( new BufferedInputStream( new ProgressInputStream( new FileInputStream( archiveFile ), monitor, this.archiveFile.length() ), 1024 * 1024 ) );
				byte[] buf = new byte[1024 * 1024];
				
				int errors = 0;
				
				ZipArchiveEntry zipEntry;
				while( (zipEntry = zipFile.getNextZipEntry()) != null ) {
					if( this.exception != null ) {
						// Propagate an exception from the async code
						throw this.exception;
					}
					String name = zipEntry.getName();
					File destinationFile = new File( this.destinationFolder, name );
					// An entry named ../x.txt resolves to the folder's parent, and the exception
					// ends the whole extraction with false.
					if( ! isWithinFolder( this.destinationFolder, destinationFile ) ) {
						throw new IOException( "Entry is outside of the target folder: " + name ); //$NON-NLS-1$
					}
					
					if( name.endsWith( "/" ) ) { // $NON-NLS-1$
						if ( ! ( destinationFile.isDirectory() || destinationFile.mkdirs() ) ) {
							// Returning here still runs both finally blocks, which close the
							// stream and clear working so the writers drain and stop.
							return false;
						}
					} else {
						File parentFolder = destinationFile.getParentFile();
						if ( ! ( parentFolder.isDirectory() || parentFolder.mkdirs() ) ) {
							return false;
						}
						
						if( zipEntry.isUnixSymlink() ) {
							// The entry data holds the link target path
							try {
								Path link = Paths.get( destinationFile.toURI() );
								StringBuilder content = new StringBuilder();
								// The reader ends at the end of the current entry, and readLine
								// drops line breaks, so the target is the entry's lines joined
								// together.
								BufferedReader in = new BufferedReader( new InputStreamReader( zipFile, "UTF-8" ) ); //$NON-NLS-1$
								String inputLine;
								while ( ( inputLine = in.readLine() ) != null) {
							    	content.append(inputLine);
								}
								IPath contentPath = new org.eclipse.core.runtime.Path( content.toString() );
								Path target = Paths.get(
									contentPath.segment( 0 ),
									contentPath.removeFirstSegments( 1 ).segments()
								);
								// A relative target is checked against the link's own folder: link
								// bin/tool with target ../lib/tool resolves to lib/tool under the
								// destination and passes, and the link keeps the relative target.
								if( ! isWithinFolder( this.destinationFolder, link.getParent().resolve( target ).toFile() ) ) {
									throw new IOException( "Link target is outside of the target folder: " + name ); //$NON-NLS-1$
								}
								
								Files.createSymbolicLink( link, target );
							} catch( IOException e ) {
								// A failed or rejected link is counted and skipped; it does not
								// stop the extraction.
								errors += 1;
								continue;
							}
						} else if( zipEntry.getSize() >= 0 && zipEntry.getSize() < SMALL_FILE_THRESHOLD ) {
							// Read the whole file
							DataInputStream dis = new DataInputStream( zipFile );
							// getSize is -1 when no size is known, which is why the branch
							// requires at least 0; readFully then reads exactly that many bytes.
							byte[] data = new byte[(int) zipEntry.getSize()];
							dis.readFully( data );
							
							// Write in the background
							SmallFile smallFile = new SmallFile();
							smallFile.data = data;
							smallFile.path = destinationFile;
							smallFileQueue.put( smallFile );
						} else {
							OutputStream fos = null;
							try {
								try {
									// Sizes here are at least 4 KB or unknown, so the buffer is
									// between 4 KB and 1 MB.
									fos = new BufferedOutputStream( new FileOutputStream( destinationFile ), zipEntry.getSize() < 0 ? 1024 * 1024 : (int) Math.min( zipEntry.getSize(), 1024 * 1024 ) );
								} catch( IOException ioe ) {
									// Check and ignore if it's simply a write-over
									if( destinationFile.exists() ) {
										// If opening fails on an existing file, the entry is
										// counted and skipped; on a missing file, the error ends
										// the extraction.
										errors += 1;
										continue;
									}
									throw ioe;
								}
								int n = -1;
								while( (n = zipFile.read( buf )) != -1 ) {
									if( n > 0 ) {
										fos.write( buf, 0, n );
									}
								}
							} finally {
				                if ( fos != null ) {
				                    fos.close();
				                }
							}
							if( ! PlatformUtil.isWindowsPlatform() ) {
								destinationFile.setExecutable( true, false );
							}
						}
					}
				}
				// Clearing working lets each writer leave its loop once the queue is empty.
				// Joining all of them before summing errors and checking exception makes both
				// values complete.
				this.working = false;
				
				for( SmallFileWriter next : writers ) {
					next.join();
					errors += next.errors;
				}
				if( this.exception != null ) {
					// Propagate an exception from the async code
					throw this.exception;
				}
				
				// These counts include failed overwrites and rejected links, yet they are only
				// logged and the result stays true.
				if( errors > 0 ) {
					CodeCore.getDefault().log(
						"While extracting to "
						+ this.destinationFolder
						+ ", "
						+ errors
						+ " files already existed and could not be written"
					);
				}
				return true;
			} catch ( Exception e ) {
				CodeCore.getDefault().log( e );
			} finally {
				if ( zipFile != null ) {
					try {
						zipFile.close();
					} catch ( IOException e ) {
						CodeCore.getDefault().log( e );
					}
				}
			}
			
		} finally {
			// Runs on every exit path, so writers still running after an early return or exception
			// stop once the queue drains.
			this.working = false;
		}
		return false;
		
	}

}
