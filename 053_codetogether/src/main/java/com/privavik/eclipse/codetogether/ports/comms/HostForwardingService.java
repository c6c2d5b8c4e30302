/*
 * Runs a daemon selector thread that links each forwarded connection instance to a non-blocking
 * TCP socket on localhost. receivedOpenFromWebsocket opens and registers the socket, and
 * receivedDataFromWebsocket queues bytes for it. The run loop dispatches connect, write and read
 * readiness, passing bytes read back through the abstract relayDataToWebsocket. Each close path
 * goes through closeChannel, which drops both maps' entries and relays the close at most once per
 * instance. Per-port activity times let isConnected report a port as in use for a minute after its
 * last open or data.
 */
package com.privavik.eclipse.codetogether.ports.comms;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.ports.PortDetail;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class HostForwardingService extends Thread {
	
	final Selector selector;
	
	/**
	 * Keyed by connection instance id. Callers use it to find a handle, while the selector thread
	 * looks handles up by channel in the map below.
	 */
	final Map<String, ForwardedConnectionInstance> activeFwds = Collections.synchronizedMap( new HashMap<>() );
	/**
	 * Weak keys let entries go once a channel is unreachable. closeChannel also removes them explicitly.
	 */
	final Map<SocketChannel, ForwardedConnectionInstance> activeFwdsByChannel = Collections.synchronizedMap( new WeakHashMap<>());
	
	/**
	 * Maps a port number to the time in milliseconds of the last open or data for it. It is
	 * guarded by synchronizing on the map itself, since it has no synchronized wrapper.
	 */
	final Map<Integer, Long> portDetailConnections = new HashMap<>();
	/**
	 * Set by dispose. run checks it before and after every select.
	 */
	private boolean shouldStop = false;
    
    /**
     * The selector is assigned before start, so run can poll it at once.
     */
    public HostForwardingService() throws IOException {
        super("Forwarding Service");
        this.selector = Selector.open();
        setDaemon( true );
        start();
	}
	
	public void receivedOpenFromWebsocket(String connectionInstanceID, PortDetail portDetail) throws IOException 
	{
		ForwardedConnectionInstance handle = new ForwardedConnectionInstance();
		handle.connectionInstanceID = connectionInstanceID;
		handle.channel = SocketChannel.open();
		this.activeFwdsByChannel.put( handle.channel, handle );
		this.activeFwds.put( connectionInstanceID, handle );
		handle.port = portDetail;
		handle.channel.configureBlocking( false );
		// Connects are non-blocking and always go to localhost. The connect starts before the
		// channel is registered, because a channel not yet connecting reads as ready. Completion
		// is handled in connect() on OP_CONNECT, or at once when connect returns true.
		handle.isWriteable = false;
		boolean connected = handle.channel.connect( new InetSocketAddress( "localhost", portDetail.getPort()) );
		this.selector.wakeup();
		// Only OP_CONNECT is wanted until the connect completes; connect() then swaps the interest
		// to OP_READ.
		handle.channel.register(this.selector, SelectionKey.OP_CONNECT);
		this.selector.wakeup();
		if( connected ) {
			connect(handle);
		}
		synchronized (portDetailConnections) {
            
            // Recorded on open, so isConnected reports the port as in use even before any data
            // flows.
            portDetailConnections.put( portDetail.getPort(), System.currentTimeMillis() );
		}
		this.selector.wakeup();
	}

	public void receivedDataFromWebsocket(String connectionInstanceID, ByteBuffer dataToSend) throws IOException 
	{
		ForwardedConnectionInstance handle = this.activeFwds.get( connectionInstanceID );
		if( handle == null ) return;
		synchronized (portDetailConnections) {
		    portDetailConnections.put( handle.port.getPort(), System.currentTimeMillis() );
		}
		
		// Data arriving before the connect completes, or while the socket buffer is full, stays
		// queued until write() runs on OP_CONNECT or OP_WRITE readiness.
		synchronized(handle) {
		    handle.dataToSend.add(dataToSend);
    		if( handle.isWriteable )
    		{
    		    try {
    		        writeByteBuffer(handle);
    		    }
    		    catch(IOException ioe) {
    		        CodeTogetherCore.log(ioe);
    		        // A write failure closes the channel, which relays a close for this instance.
    		        closeChannel(handle);
    		    }
    		}
		}
	}

	public void stopPort(PortDetail portDetail) 
	{
		// The values are copied first because closeChannel removes entries from activeFwds while
		// the loop runs. Matching uses PortDetail.equals, whereas isConnected matches by port
		// number.
		List<ForwardedConnectionInstance> fwdsToStop = new ArrayList<>( this.activeFwds.values() );
		for( ForwardedConnectionInstance next : fwdsToStop )
		{
			if( portDetail.equals( next.port ) )
			{
			    synchronized(next) {
			        try {
			            closeChannel(next);
			        }
			        catch(Exception e) {
			            CodeTogetherCore.log(e);
			        }
			    }
			}
		}
	}
	
	   public void dispose() {
	        List<ForwardedConnectionInstance> toDispose;
	        // Locking the synchronized map's own monitor makes the copy atomic against concurrent
	        // puts and removes.
	        synchronized (activeFwds) {
	            toDispose = new ArrayList<>( this.activeFwds.values() );
	        }

	        for (ForwardedConnectionInstance next : toDispose) {
	            try {
	                // stopPort closes every handle for that port, so later handles in the copy may
	                // already be closed. Closing a closed channel again has no effect, and
	                // notifiedClose keeps the close relayed once.
	                stopPort(next.port);
	            } catch (Exception e) {
	                CodeTogetherCore.log(e);
	            }
	        }
	        synchronized(activeFwds) {
	            activeFwds.clear();
	        }
	        synchronized( portDetailConnections ) {
	            portDetailConnections.clear();
	        }
	        // The flag is set before the selector closes; either one ends the run loop on its next
	        // check.
	        shouldStop = true;
	        try {
	            selector.close();
	        }
	        catch(Throwable t) {
	            CodeTogetherCore.log(t);
	        }
	    }

	public void receivedCloseFromWebsocket(String connectionInstanceID) 
	{
		ForwardedConnectionInstance handle = this.activeFwds.get( connectionInstanceID );
		// An unknown or already closed instance id is ignored.
		if( handle == null ) return;
		synchronized(handle) {
		    try {
		        closeChannel(handle);
		    }
		    catch(Exception e) {
		        CodeTogetherCore.log(e);
		    }
		}
	}

    public abstract void relayDataToWebsocket(String connectionInstanceID, ByteBuffer dataToRelay);
    public abstract void relayClosedToWebsocket(String connectionInstanceID);


    @Override
    public void run() 
    {
        while( !shouldStop ) 
        {
            try 
            {
                if( shouldStop ) return;
                if (selector == null || !selector.isOpen() ) return;
                // The 50 ms timeout bounds how long a dispose or a newly registered channel waits
                // before the loop sees it.
                selector.select( 50 );
                if( shouldStop ) return;
                if (selector == null || !selector.isOpen() ) return;
                Set<SelectionKey> selectionKeys = this.selector.selectedKeys();
                Iterator<SelectionKey> iterator = selectionKeys.iterator();
                while( iterator.hasNext() ) 
                {
                    SelectionKey key = iterator.next();
                    // The selector never clears the selected-key set itself, so a key left in it
                    // would be reported again.
                    iterator.remove();
                    
                    try {
                        if( !key.isValid() ) continue;
                        ForwardedConnectionInstance handle = this.activeFwdsByChannel.get( key.channel() );
                        // Channels already closed and removed from the map are skipped.
                        if( handle == null ) continue;
                        // Only one readiness kind is handled per key per pass, with connect first.
                        // A channel ready both to write and to read is written first.
                        if( key.isConnectable() ) 
                        {
                            connect(handle);
                        }
                        else if( key.isWritable() ) 
                        {
                            write(handle);
                        }
                        else if( key.isReadable() ) 
                        {
                            read(handle);
                        }
                    }
                    catch(IOException e) 
                    {
                        // An IOException closes the failing instance and is rethrown. The outer
                        // catch logs it, and the loop goes on with a new select, leaving keys not
                        // yet taken in the selected set.
                        ForwardedConnectionInstance failed = this.activeFwdsByChannel.get( key.channel() );
                        if( failed != null ) {
                            synchronized(failed) {
                                try {
                                    closeChannel(failed);
                                }
                                catch(IOException ce) {
                                    CodeTogetherCore.log(ce);
                                }
                            }
                        }
                        throw new UncheckedIOException(e);
                    }
                    
                }
            }
            catch(Exception e) {
                CodeTogetherCore.log(e);
            }
            
        }
        
    }

    private void connect(ForwardedConnectionInstance handle) throws IOException {
        // A pending connect is finished here. If finishConnect reports it incomplete, the instance
        // is closed and a close is relayed.
        if( handle.channel.isConnectionPending() && ! handle.channel.finishConnect()) {
            closeChannel(handle);
            return;
        }
        if( handle.channel.isOpen()) {
            if( CodeTogetherCore.DEBUG_TRACE_FWD ) {
                System.out.println("--- CONNECTION ESTABLISHED TO FORWARD PORT");
            }
            this.selector.wakeup();
            // Registering again replaces the OP_CONNECT interest with OP_READ. write then flushes
            // anything queued while connecting.
            handle.channel.register(this.selector, SelectionKey.OP_READ );
            write(handle);
        }
        else 
        {
            closeChannel(handle);
        }
    }

    private void read(ForwardedConnectionInstance handle) throws IOException {
        synchronized (handle) {
            try {
                ((Buffer)handle.incomingBuffer).clear();
              }
              catch (Throwable t) {
                handle.incomingBuffer.clear();
              }

            // SEND IT TO THE REMOTE USING WEBSOCKET
            int data = handle.channel.read(handle.incomingBuffer);
            if( CodeTogetherCore.DEBUG_TRACE_FWD ) {
                System.out.println("--- READ "+data+" bytes");
            }
            // Zero bytes means nothing was available. A result of -1 means the local peer closed,
            // which closes the channel and relays the close.
            if( data == 0 ) 
            {
                return;
            }
            
            if( data == -1 ) 
            {
                closeChannel(handle);
                return;
            }
    
        try {
          ((Buffer)handle.incomingBuffer).flip();
        } catch (Throwable t) {
          handle.incomingBuffer.flip();
        }
        
            // Exactly the bytes read are copied out, because incomingBuffer is cleared and reused
            // by the next read.
            byte[] bytes = new byte[data];
            handle.incomingBuffer.get(bytes);
            if( CodeTogetherCore.DEBUG_TRACE_FWD && CodeTogetherCore.DEBUG_TRACE_FWD_WIRE ) 
            {
                System.out.println( new String(bytes,"UTF-8") );
            }

    
            relayDataToWebsocket(handle.connectionInstanceID, ByteBuffer.wrap(bytes) );
        }
    }

    private void write(ForwardedConnectionInstance handle) throws IOException {
        synchronized(handle) {
            // Nothing is written while the connect is still pending; connect() calls write once it
            // completes.
            if( handle.channel.isConnectionPending() ) return;

            if( ! handle.isWriteable ) {
                handle.isWriteable = true;
                if( CodeTogetherCore.DEBUG_TRACE_FWD ) {
                    System.out.println("--- SOCKET BUFFER READY FOR MORE");
                }
            }

        if( ! handle.dataToSend.isEmpty() ) {
          writeByteBuffer(handle);
        }
        // If the queue drained without filling the socket buffer, interest returns to OP_READ.
        // After a full buffer, writeByteBuffer has already cleared isWriteable and registered
        // OP_WRITE.
        if( handle.isWriteable && handle.channel.isOpen() ) {
          this.selector.wakeup();
          handle.channel.register(this.selector, SelectionKey.OP_READ);
        }
        }
    }

    /**
     * Both callers hold the handle's lock. Buffers are written in queue order, and a partly
     * written buffer stays at the head with its position advanced, so the next call resumes
     * mid-buffer.
     */
    private void writeByteBuffer(ForwardedConnectionInstance handle) throws IOException {
        while( ! handle.dataToSend.isEmpty() ) {
            // WRITE TO THE CHANNEL
            
            ByteBuffer buf = handle.dataToSend.getFirst();
            if( ! buf.hasRemaining() ) {
                handle.dataToSend.removeFirst();
                continue;
            }
            if( CodeTogetherCore.DEBUG_TRACE_FWD ) {
                System.out.println("--- WRITING "+buf.remaining());
                if( CodeTogetherCore.DEBUG_TRACE_FWD_WIRE ) {
                    System.out.println( new String(buf.array(),buf.arrayOffset(), buf.remaining(),"UTF-8") );
                }
            }
            int written = handle.channel.write( buf );
            if( CodeTogetherCore.DEBUG_TRACE_FWD ) {
                System.out.println("--- WRITTEN "+written);
            }
            if( ! buf.hasRemaining() ) handle.dataToSend.removeFirst();
                
                // Zero bytes written is taken as a full socket buffer. Interest switches to
                // OP_WRITE only, so reads are not selected until write() restores OP_READ.
                if( written == 0 ) 
                {
                    // SOCKET BUFFER FULL - WAIT UNTIL THE CHANNEL IS WRITABLE AGAIN
                  if( CodeTogetherCore.DEBUG_TRACE_FWD ) {
                      System.out.println("--- SOCKET BUFFER FULL");
                  }
                  handle.isWriteable = false;
                  if( handle.channel.isConnected() ) {
                      this.selector.wakeup();
                        handle.channel.register(this.selector, SelectionKey.OP_WRITE);
                      this.selector.wakeup();
                  }
                  else 
                  {
                      closeChannel(handle);
                  }
                  break;
                }
        }
    }

    /**
     * Every close path ends here. notifiedClose limits relayClosedToWebsocket to one call per
     * handle, even when several paths close the same instance.
     */
    private void closeChannel(ForwardedConnectionInstance handle) throws IOException {
        handle.channel.close();
        this.activeFwds.remove( handle.connectionInstanceID );
        this.activeFwdsByChannel.remove( handle.channel );
        if( ! handle.notifiedClose ) 
        {
            if( CodeTogetherCore.DEBUG_TRACE_FWD ) {
                System.out.println("--- NOTIFY SOCKET CLOSEEED");
                for( StackTraceElement te : Thread.currentThread().getStackTrace() ) {
                    System.out.println("\tat "+te);
                }
            }
            relayClosedToWebsocket( handle.connectionInstanceID );
            handle.notifiedClose = true;

        }
    }

    /**
     * For example, a port last used at time t reads as connected until t + 59,999 ms and not from
     * t + 60,000 ms, unless an active instance still uses that port number.
     */
    public boolean isConnected( PortDetail port )
    {
        List<ForwardedConnectionInstance> activeConnections;
        synchronized(activeFwds) {
            activeConnections = new ArrayList<>( this.activeFwds.values() );
        }
        
        boolean hasConnection = activeConnections.stream().filter( next -> next.port.getPort() == port.getPort() )
            .findAny().orElse( null ) != null;

        if(hasConnection) return true;

        synchronized(portDetailConnections) {
            if( portDetailConnections.containsKey( port.getPort() ) ) {
                long now = System.currentTimeMillis();
                long lastConnectionActivity = portDetailConnections.get( port.getPort() );
                if( now - lastConnectionActivity < 60000L ) {
                    return true;
                }
            }
        }
        return false;
    }
}
