/*
 * Bridges port-forwarding frames arriving on a websocket-style connection to local TCP ports on
 * the host. After setupConnection sends the HOST marker, onMessage waits for a READY reply, then
 * decodes each frame through PortForwardingIncomingProcessor, passing this object as the
 * decrypting handler. It routes open, data and close requests into the inner
 * PortForwardingService. That service calls back relayDataToWebsocket and relayClosedToWebsocket,
 * which compress, encrypt and frame outgoing data. The map from connection instance id to
 * connection id is filled on open and read when framing replies, so an open must come before data
 * for the same instance.
 */
package com.privavik.eclipse.codetogether.ports.comms;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.ports.PortDetail;
import com.privavik.eclipse.codetogether.ports.ProcessServiceFactory;
import com.privavik.eclipse.codetogether.ports.comms.structs.CloseConnectionMessage;
import com.privavik.eclipse.codetogether.ports.comms.structs.OpenConnectionMessage;
import com.privavik.eclipse.codetogether.ports.comms.structs.PortForwardingIncomingProcessor;
import com.privavik.eclipse.codetogether.ports.comms.structs.PortForwardingMessage;
import com.privavik.eclipse.codetogether.ports.comms.structs.PortForwardingMessageCode;
import com.privavik.eclipse.codetogether.ports.comms.structs.SendDataToHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class HostForwardingConnection extends PortsForwardingConnection 
        implements PortForwardingIncomingProcessor.IEncryptionHandler
{

    private PortForwardingService fwdService;
    /**
     * Filled by startConnection only when the requested port is shared. Entries leave on a
     * CONNECTION_CLOSED frame or when the service relays a close.
     */
    private Map<String, String> connectionInstanceToConnectionID = Collections.synchronizedMap( new HashMap<>() );

    public HostForwardingConnection(String connectionId) throws IOException 
    {
        super( connectionId );
        // The service thread starts inside its own constructor. It is disposed once the
        // connectionClosed future completes, which closes every forwarded socket it still holds.
        this.fwdService = new PortForwardingService();
        connectionClosed.thenAccept( dnc -> {
            fwdService.dispose();
        });
    }

    @Override
    protected void setupConnection() 
    {
        // send the host marker followed by the connection id
        byte[] connectionIDBytes = this.connectionId.getBytes(StandardCharsets.UTF_8);
        byte[] hostBytes = "HOST".getBytes( StandardCharsets.UTF_8 );
        ByteBuffer toSend = ByteBuffer.allocate( hostBytes.length + connectionIDBytes.length );
        // The buffer is filled exactly, so compact leaves position 0 and limit at capacity, making
        // the whole frame readable. For an id of "abc" that is 4 + 3 = 7 bytes.
        toSend = toSend.put( hostBytes ).put( connectionIDBytes ).compact();
        sendMessage(toSend);
    }

    @Override
    protected void onMessage(ByteBuffer byteBuffer)
    {
        // Until the handshake succeeds, every incoming buffer is treated as the handshake reply
        // rather than as a frame.
        if( this.connectionReady ) 
        {
            PortForwardingMessage message = PortForwardingIncomingProcessor.process(byteBuffer, this);
            // A null result from the processor is dropped without logging.
            if( message == null ) return;
            try {
                switch( message.getCode() ) {
                    case OPEN_CONNECTION:

                        startConnection( (OpenConnectionMessage)message );
                        break;

                    case SEND_DATA_TO_HOST:
                    {
                        SendDataToHost dataToHost = (SendDataToHost)message;
                        this.fwdService.receivedDataFromWebsocket( dataToHost.getForwardedConnectionId(), dataToHost.getData() );
                        break;
                    }

                    case CONNECTION_CLOSED:
                    {
                        CloseConnectionMessage cc = (CloseConnectionMessage)message;
                        connectionClosed( cc );
                        // When the service still tracked the instance, closing it has already
                        // called relayClosedToWebsocket, which removed this mapping. This removal
                        // covers instances the service no longer knew.
                        connectionInstanceToConnectionID.remove( cc.getConnectionInstanceId() );
                        break;
                    }

                    default:
                        break;
                }
            }
            catch(Exception e) {
                CodeTogetherCore.log(e);
            }
        }
        else
        {
            // do we have the correct kind of response?
            String response = new String( byteBuffer.array(), StandardCharsets.UTF_8);
            // The whole backing array is decoded, so the reply must be exactly READY. Any other
            // reply completes the future with false and leaves connectionReady unset.
            if( "READY".equals( response )) 
            {
                this.connectionReady = true;
            }
            this.connectionReadyFuture.complete( this.connectionReady );
            // resolve the promise
        }
    }


    public void startConnection(OpenConnectionMessage message)
    {
        List<PortDetail> sharedPorts = ProcessServiceFactory.getInstance().getProcessService().getSharedPorts();
        // Ports are matched by number against the process service's shared list. A request for an
        // unshared port is ignored, so no mapping or socket is created.
        PortDetail targetPort = sharedPorts.stream().filter( next -> next.getPort() == message.getPortId() )
                .findAny().orElse(null);
        if( targetPort != null ) 
        {
            this.connectionInstanceToConnectionID.put( message.getConnectionInstanceId(), message.getConnectionId() );
            try {
                this.fwdService.receivedOpenFromWebsocket( message.getConnectionInstanceId(), targetPort ); 
            }catch(Exception e) {
                // Failures opening the local socket are logged here, not rethrown.
                CodeTogetherCore.log(e);
            }
        }
    }

    public void connectionClosed(CloseConnectionMessage message)
    {
        this.fwdService.receivedCloseFromWebsocket( message.getConnectionInstanceId() );
    }

    public void stopPort(PortDetail port)
    {
        this.fwdService.stopPort( port );
    }

    @Override
    public byte[] decrypt(byte[] data) {
        return ProcessServiceFactory.getInstance().getProcessService().decrypt( data );
    }
    
    @Override
    protected boolean shouldReconnect(){
        return ProcessServiceFactory.getInstance().getProcessService().shouldReconnect();
    }

    public boolean isConnected( PortDetail portDetail )
    {
        return this.fwdService.isConnected( portDetail );
    }

    private class PortForwardingService extends HostForwardingService {

        public PortForwardingService() throws IOException {
            super();
        }

        @Override
        public void relayDataToWebsocket(String connectionInstanceID, ByteBuffer dataToRelay)
        {
            // Frames carry GZIP-compressed, then encrypted bytes. A null from encrypt, or any
            // compression error, drops this chunk after logging.
            byte[] data = dataToRelay.array();
            // SEND DATA TO THE GUEST SIDE - COMPRESS AND ENCRYPT THE DATA
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length/3);
                GZIPOutputStream zos = new GZIPOutputStream(bos);
                zos.write( data );
                zos.finish();
                zos.flush();
                zos.close();

                byte[] output = bos.toByteArray();

                data = ProcessServiceFactory.getInstance().getProcessService().encrypt(output);
                if( data == null ) {
                    CodeTogetherCore.log("Encryption data error");
                    return;
                }
            }
            catch(Exception e) {
                CodeTogetherCore.log(e);
                return;
            }

            String connectionId = connectionInstanceToConnectionID.get( connectionInstanceID );
            byte[] connectionIdData = connectionId.getBytes( StandardCharsets.UTF_8 );
            byte[] connectionInstanceIDData = connectionInstanceID.getBytes(StandardCharsets.UTF_8);
            // Layout is one code byte, the instance id, the encrypted payload, then the connection
            // id. An 8-byte instance id, 100 encrypted bytes and a 6-byte connection id give 115
            // bytes. No length fields are written between the parts.
            ByteBuffer buffer = ByteBuffer.allocate( 1 + connectionInstanceIDData.length + data.length + 
                    connectionIdData.length );
            buffer.put( PortForwardingMessageCode.SEND_DATA_TO_CLIENT.getCodeByte() ).put(connectionInstanceIDData).put(data).put(connectionIdData).compact();
            sendMessage( buffer );
        }

        @Override
        public void relayClosedToWebsocket(String connectionInstanceID)
        { 
            String mappedConnectionId = connectionInstanceToConnectionID.remove( connectionInstanceID );
            // The per-connection id from the map goes on the frame, as on data frames. If the
            // mapping is already gone, this connection's own id is used.
            String closeConnectionId = mappedConnectionId != null ? mappedConnectionId : connectionId;
            byte[] connectionIdData = closeConnectionId.getBytes( StandardCharsets.UTF_8 );
            byte[] connectionInstanceIDData = connectionInstanceID.getBytes( StandardCharsets.UTF_8 );
            
            // Close frames use the data-frame layout without the payload: code byte, instance id,
            // connection id.
            ByteBuffer buffer = ByteBuffer.allocate( 1 + connectionInstanceIDData.length + connectionIdData.length );
            buffer.put( PortForwardingMessageCode.CONNECTION_CLOSED.getCodeByte() ).put( connectionInstanceIDData )
                .put( connectionIdData ).compact();
            sendMessage( buffer );
        }
        
    }
}
