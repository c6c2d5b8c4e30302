package com.privavik.eclipse.core;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** Tracks other installations sharing the same group key through multicast announcements
 *  and reports whether at least the given threshold of such peers has been seen.
 */
class PeerMonitor {
	HeartbeatThread heartbeatThread;
	boolean running;
	String groupKey;
	int threshold;
	
	PeerMonitor(String groupKey, int threshold, boolean noHeartbeat) {
		this.groupKey = groupKey;
		this.threshold = threshold;
		if (!noHeartbeat && groupKey!=null && groupKey.length()>0 && threshold>0) {
			heartbeatThread = new HeartbeatThread(groupKey, threshold);
		}
	}
	
	void start() {
		if (!running) {
			running = true;
			if (heartbeatThread != null) {
				heartbeatThread.start();
			}
		}
	}

	void stop() {
		if (running && heartbeatThread != null) {
			heartbeatThread.shutdown();
			running = false;
		}
	}
	
	boolean isQuorumReached() {
		return (heartbeatThread != null ? heartbeatThread.hasEnoughPeers() : false);
	}
	
	String getGroupKey() {
		return groupKey;
	}
	
	int getThreshold() {
		return threshold;
	}
	
	boolean isRunning() {
		return running;
	}
	
	String[] getHostAddresses() {
		try {
			return (heartbeatThread != null ? 
				heartbeatThread.getPeerAddresses() :
				new String[] { InetAddress.getLocalHost().getHostAddress() });
		} catch (UnknownHostException e) {
			return new String[] {};
		}
	}
	
	private static class HeartbeatThread extends Thread { 

		private static long cleanupIntervalMs = 60000; // wait between attempts to join the multicast group
		private static long entryTimeoutMs = 1800000; // interval between our announcements (30 minutes)
		
		private static byte MSG_ANNOUNCE = 0; // message sent by a peer announcing its presence in the group
		private static byte MSG_REQUEST = 1; // sent in response to an announce from a peer in the group 
		private static byte MSG_GOODBYE = 2; // message sent by a peer before it leaves a group
		
		private static byte protocolVersion = 2; // protocol version written into each packet
		private static String multicastAddress = "229.38.76.218"; // multicast address to join for peer discovery
		private static int multicastPort = 55979; // multicast port used for peer discovery
		
		private byte[] receiveBuffer; // for packets arriving from multicast socket
		private byte[] announcePacket; // for announcements we send periodically
		private byte[] requestPacket; // for packets we send in response to an announce by another peer
		private byte[] goodbyePacket; // for packets we send when we are about to leave a group
		
		private int packetLength; // length of each packet we send
		private String groupKeyText; // text description of group key
		private byte[] keyHash; // hash of the group key for comparison on packet

		private int threshold; // threshold for peers to reach before we assume we are on authorized site
		private static long startTime; // time stamp for the start of our program, unique  
		static { 
			startTime = System.currentTimeMillis();
		}
		private byte[] startTimeBytes; // start time encoded as bytes for comparison on packets
		private Map hostsByTime; // map of all hosts that showed up, keyed by their start time
		private Map recentHosts; // map of hosts that started before we did
		private MulticastSocket socket; // for announcing our (re-) presence to everyone else
		private InetAddress group; // multicast group we have joined
		private boolean listening; // are we still listening to peers
		private boolean cleanupDone; // have we sent an announcement already
		private Set localAddresses;
		
		HeartbeatThread(String key, int threshold) {
			super("Cleanup");
			setDaemon(true);
			this.groupKeyText = key;
			this.threshold = threshold;
			this.startTimeBytes = toBytes(startTime);
			this.hostsByTime = new HashMap();
			this.recentHosts = new HashMap();
			
			this.localAddresses = new HashSet();
			try {
				String localAddress = null;
				InetAddress[] allAddresses = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());
				if (allAddresses != null && allAddresses.length != 0) {
					localAddress = allAddresses[0].getHostAddress();
					for (int i = 0; i < allAddresses.length; i++)
						localAddresses.add(allAddresses[i].getHostAddress());
				} else {
					localAddress = InetAddress.getLocalHost().getHostAddress();
					localAddresses.add(localAddress);
				}
				hostsByTime.put(new Long(HeartbeatThread.startTime), localAddress);
			} catch (UnknownHostException e) {}
			
			this.listening = true;
			this.receiveBuffer = new byte[512];
			
			try {
				MessageDigest digest = MessageDigest.getInstance("SHA");
				digest.update(this.groupKeyText.getBytes());
				this.keyHash = digest.digest();
			} catch (NoSuchAlgorithmException e) {
				this.keyHash = this.groupKeyText.getBytes();
			}
			
			this.packetLength = 3 + // version, message type, length of start time
				startTimeBytes.length + // variable length of start time
			   	1 + // length of key
				keyHash.length; // variable amount for key
			
			this.announcePacket = new byte[packetLength];
			this.requestPacket = new byte[packetLength];
			this.goodbyePacket = new byte[packetLength];
			
			fillPacket(announcePacket, MSG_ANNOUNCE);
			fillPacket(requestPacket, MSG_REQUEST);
			fillPacket(goodbyePacket, MSG_GOODBYE);
		}
		
		private byte[] toBytes(long i) {
			String temp = String.valueOf(i);
			try {
				return temp.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				return temp.getBytes();
			}
		}
		
		private long parseLong(byte[] data, int offset, int length) { 
			String temp = null;
			try {
				temp = new String(data, offset, length, "UTF-8"); 
			} catch (UnsupportedEncodingException e) {
				temp = new String(data, offset, length);
			}
			return Long.parseLong(temp);
		}
		
		boolean hasEnoughPeers() {
			// count distinct peers that started before us

			// remove duplicates from list of hosts
			ArrayList aList = Collections.list(Collections.enumeration(recentHosts.values()));
			Set aSet = new HashSet(aList);
			
			// skip our local host(s)
			Iterator it = aSet.iterator();
			int count = 0;
			while (it.hasNext()) {
				String host = (String)it.next();
				if (!localAddresses.contains(host))
					count++;
			}
			
			if (count >= this.threshold)
				return true;
			else
				return false;
		}
		
		String[] getPeerAddresses() {
			// remove duplicates from list of hosts
			ArrayList aList = Collections.list(Collections.enumeration(hostsByTime.values()));
			Set aSet = new HashSet(aList);
			return (String[])aSet.toArray(new String[aSet.size()]);
		}
			
		public void run() {
			long lastCleaned = 0;
			int joinFailedCount = 0;
			
			// open socket and accept announce and request broadcasts
			for (boolean joinFailed = true; joinFailed; ) {
				try {
					this.socket = new MulticastSocket(multicastPort);
										
					this.group = InetAddress.getByName(multicastAddress);
					socket.joinGroup(this.group);
					
					joinFailed = false;
				} catch (IOException e) {
					// wait a minute if our join failed then try again
					try {
						sleep(cleanupIntervalMs);
					} catch (InterruptedException e2) {
					}
				}
			}
			
			// loop and listen
			for (; this.listening; ) {
				try {
					// announce ourselves again if the last announcement is older than the interval
					long now = System.currentTimeMillis();
					if ((now - lastCleaned) > entryTimeoutMs) {
						lastCleaned = now;
						 
						sendMessage(MSG_ANNOUNCE);
						
						cleanupDone = true;
					}
					
					// listen to any packets coming to our socket on the multicast address
					DatagramPacket recvPacket = new DatagramPacket(this.receiveBuffer, this.receiveBuffer.length);
					this.socket.receive(recvPacket);
					String host = recvPacket.getAddress().getHostAddress();
					int length = recvPacket.getLength();

					// ignore malformed packets, any packet that does not carry our key
					// or our own transmissions (we are in the group, after all)
					if (!isWellFormed(length) || !isKeyMatch() || isOwnPacket()) {
						continue;
					}

					if (this.receiveBuffer[0] == MSG_GOODBYE) {
						removePeer(host);
					} else {
						recordPeer(host);

						// if this was an announce reply with a request so the other learns about us
						if (receiveBuffer[0] == MSG_ANNOUNCE) {
							sendMessage(MSG_REQUEST);
						}
					}
				} catch (Throwable e) {
					joinFailedCount++;
					// give up after 100 failures
					if (joinFailedCount < 100) {
						continue;
					} else {
						break;
					}
				} 
			}
			try {
				this.socket.leaveGroup(this.group);
			} catch (Throwable t) {
			} finally {
				this.socket.close();
			}
		}
		
		/** record a new peer */
		private void recordPeer(String host) {
			hostsByTime.put(new Long(readTimestamp()), host);
			if (this.readTimestamp() < HeartbeatThread.startTime) {
				recentHosts.put(new Long(readTimestamp()), host);
			}
		}
		
		/** remove a peer */
		private void removePeer(String host) {
			removeFromMap(host, hostsByTime);
			removeFromMap(host, recentHosts);
		}
		
		private void removeFromMap(String host, Map aMap) {
			for (Iterator i = aMap.entrySet().iterator(); i.hasNext();) {
				Map.Entry element = (Map.Entry)i.next();
				if (host.equals(element.getValue())) {
					i.remove();
					break;
				}
			}
		}
		
		void shutdown() {
			try {
				if (this.cleanupDone) { // only if we have announced ourselves to the rest
					sendMessage(MSG_GOODBYE);
				}
			} catch (Throwable t) {
				ViperCore.getDefault().log("Unable to unregister on shutdown");
			} finally {
				this.listening = false;
			}
		}
		/** send any type of message we used */
		private void sendMessage(byte messageType) throws IOException {
			byte[] packetData = this.announcePacket;
			if (messageType == MSG_ANNOUNCE) {
				packetData = this.announcePacket;
			} else if (messageType == MSG_REQUEST) {
				packetData = this.requestPacket;
			} else if (messageType == MSG_GOODBYE) {
				packetData = this.goodbyePacket;
			}
			
			DatagramPacket sendPacket = new DatagramPacket(
					packetData, // buffer to send 
					this.packetLength, // length of buffer to send 
					this.group, // address of group to multicast to
					multicastPort); // port to multicast to
			
			this.socket.send(sendPacket);
		}
		
		/** check if the packet we have received is ours */
		private boolean isOwnPacket() throws IOException {
			return (this.readTimestamp() == HeartbeatThread.startTime); 
		}
		
		/** write a message to the packet */
		private void fillPacket(byte[] bytes, byte messageType) {
			bytes[0] = messageType;
			bytes[1] = protocolVersion;
			
			// stick in length and message of our start time
			bytes[2] = (byte)this.startTimeBytes.length;
			System.arraycopy(this.startTimeBytes, 0, bytes, 3, this.startTimeBytes.length);
			
			// stick in length and message of group key
			bytes[3+this.startTimeBytes.length] = (byte)this.keyHash.length;
			System.arraycopy(this.keyHash, 0, bytes, 3+this.startTimeBytes.length+1, this.keyHash.length);
		}
		
		/** get time stamp for packet we have received */
		private long readTimestamp() {
			// retrieve the time from the next bytes
			long otherStartTime = parseLong(this.receiveBuffer, 3, this.receiveBuffer[2]);
			return otherStartTime;
		}
		
		/** check that the received packet holds a start time and a full key hash */
		private boolean isWellFormed(int length) {
			if (length < 3) {
				return false;
			}
			int timeLength = this.receiveBuffer[2];
			if (timeLength <= 0 || 3 + timeLength + 1 + this.keyHash.length > length) {
				return false;
			}
			for (int i = 3; i < 3 + timeLength; i++) {
				if (this.receiveBuffer[i] < '0' || this.receiveBuffer[i] > '9') {
					return false;
				}
			}
			return true;
		}
		
		/** check if the received packet carries our key hash */
		private boolean isKeyMatch() {
			// check the key portion and do not use any timestamp etc. for this
			int offset = 3 + this.receiveBuffer[2] + 1;
			for (int i=0; i < this.keyHash.length; i++) {
				if (this.keyHash[i] != this.receiveBuffer[i+offset]) {
					return false;
				}
			}
			return true;
		}
	}
}
