/*
 * Discovers other running instances that share a key by exchanging small datagrams on a fixed
 * multicast group, and reports whether enough of them started earlier than this one. The outer
 * class owns an optional background PeerThread, and start and stop gate it through the started
 * flag. The thread joins the group, announces itself periodically, answers each announcement with
 * a reply, records senders by instance id and drops them on goodbye packets. The quorum counts
 * distinct addresses of older peers that are not one of this machine's own addresses.
 */
package com.privavik.eclipse.code;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Allows centrally recording peers information using multicast group.
 * 
 */
class MulticastPeerRegistry {

	String key;
	int minPeers;
	PeerThread listener;
	boolean started;

	/**
	 * A PeerThread is built only when immediateStart is false, the key is non-empty and minPeers
	 * is positive; otherwise start and stop do nothing and isQuorumReached stays false.
	 */
	MulticastPeerRegistry(String key, int minPeers, boolean immediateStart) {
		this.key = key;
		this.minPeers = minPeers;
		if (!immediateStart && key != null && key.length() > 0 && minPeers > 0)
			listener = new PeerThread(key, minPeers);
	}

	void start() {
		// Returning early on a second call keeps Thread.start from being called twice on the same
		// PeerThread, which would throw IllegalThreadStateException.
		if (started)
			return;
		started = true;
		if (listener != null)
			listener.start();
	}

	void stop() {
		if (!started || listener == null)
			return;
		// Sends a goodbye and clears the running flag; the thread leaves its loop on a later
		// iteration, after its pending receive returns.
		listener.shutdown();
		started = false;
	}

	boolean isQuorumReached() {
		if (listener != null)
			return listener.isQuorumReached();
		return false;
	}

	String getKey() {
		return key;
	}

	int getMinPeers() {
		return minPeers;
	}

	boolean isStarted() {
		return started;
	}

	String[] getPeerAddresses() {
		try {
			// Without a listener only this host's own address is reported, and an empty array if
			// the local host cannot be resolved.
			return listener != null ? listener.getPeerAddresses() : new String[] { InetAddress.getLocalHost().getHostAddress() };
		} catch (UnknownHostException e) {
			return new String[0];
		}
	}

	private static class PeerThread extends Thread {

		/**
		 * Wait between attempts to open and join the multicast socket in run.
		 */
		private static long retryDelayMs = 60000;
		private static long announceIntervalMs = 30 * 60000; // 30m

		/**
		 * Message type, stored in byte 0 of every packet.
		 */
		private static byte MSG_ANNOUNCE = 0;
		private static byte MSG_REPLY = 1;
		private static byte MSG_GOODBYE = 2;
		private static byte protocolVersion = 2;

		private static String multicastAddress = "229.38.76.218";
		private static int multicastPort = 55979;

		private byte[] receiveBuffer;
		private byte[] announcePacket;
		private byte[] replyPacket;
		private byte[] goodbyePacket;
		private int packetLength;
		private String sharedSecret;
		private byte[] secretHash;
		private int quorum;

		/**
		 * Taken once from the clock when the class loads, so every PeerThread in this JVM shares
		 * it, and comparing ids orders instances by start time.
		 */
		private static long instanceId = System.currentTimeMillis();
		private byte[] instanceIdBytes;

		/**
		 * hostsById maps each heard sender id, plus this instance, to its address; olderPeers
		 * holds only senders whose id is lower than instanceId.
		 */
		private Map hostsById;
		private Map olderPeers;
		private MulticastSocket socket;
		private InetAddress address;
		private boolean running;
		private boolean registered;
		private Set localAddresses;

		PeerThread(String sharedSecret, int minPeers) {
			super("Cleanup");
			setDaemon(true);
			this.sharedSecret = sharedSecret;
			this.quorum = minPeers;
			this.instanceIdBytes = longToBytes(instanceId);
			this.hostsById = new HashMap();
			this.olderPeers = new HashMap();
			this.localAddresses = new HashSet();
			try {
				// Collects every local address so isQuorumReached can skip packets looped back
				// from this machine, and seeds hostsById with the first one.
				String host = InetAddress.getLocalHost().getHostName();
				InetAddress[] addresses = InetAddress.getAllByName(host);
				String alias = null;
				if (addresses == null || addresses.length == 0) {
					alias = InetAddress.getLocalHost().getHostAddress(); // best guess
					localAddresses.add(alias);
				} else {
					alias = addresses[0].getHostAddress();
					for (int i = 0; i < addresses.length; i++) {
						localAddresses.add(addresses[i].getHostAddress());
					}
				}
				hostsById.put(new Long(instanceId), alias);
			} catch (UnknownHostException e) {
				// ignore
			}
			running = true;
			receiveBuffer = new byte[512];
			try {
				// The JCA name "SHA" is SHA-1, a 20-byte digest; if it is unavailable the raw
				// secret bytes serve as the hash.
				MessageDigest digest = MessageDigest.getInstance("SHA"); //$NON-NLS-1$
				digest.update(this.sharedSecret.getBytes(CharsetConstants.CHARSET));
				secretHash = digest.digest();
			} catch (NoSuchAlgorithmException e) {
				secretHash = this.sharedSecret.getBytes(CharsetConstants.CHARSET);
			}
			// For a 13-digit id and a 20-byte hash: 3 header bytes + 13 + 1 length byte + 20 = 37
			// bytes.
			packetLength = 3 + instanceIdBytes.length + 1 + secretHash.length;
			announcePacket = new byte[packetLength];
			replyPacket = new byte[packetLength];
			goodbyePacket = new byte[packetLength];
			fillPacket(announcePacket, MSG_ANNOUNCE);
			fillPacket(replyPacket, MSG_REPLY);
			fillPacket(goodbyePacket, MSG_GOODBYE);
		}

		private byte[] longToBytes(long value) {
			// The id travels as decimal ASCII digits, so its length varies and is carried in byte
			// 2.
			return String.valueOf(value).getBytes(CharsetConstants.CHARSET);
		}

		private long bytesToLong(byte[] bytes, int offset, int len) {
			String digits = null;
			digits = new String(bytes, offset, len, CharsetConstants.CHARSET);
			return Long.parseLong(digits);
		}

		boolean isQuorumReached() {
			List hosts = Collections.list(Collections.enumeration(olderPeers.values()));
			Set hostsSet = new HashSet(hosts);
			Iterator iterator = hostsSet.iterator();
			int peers = 0;
			while (iterator.hasNext()) {
				String host = (String) iterator.next();
				if (!localAddresses.contains(host))
					peers++;
			}
			if (peers >= quorum)
				return true;
			return false;
		}

		String[] getPeerAddresses() {
			List hosts = Collections.list(Collections.enumeration(hostsById.values()));
			Set hostsSet = new HashSet(hosts);
			return (String[]) hostsSet.toArray(new String[hostsSet.size()]);
		}

		public void run() {
			// Starting at 0 makes the first loop pass announce at once.
			long lastAnnounced = 0;
			int failures = 0;
			// Retries without limit, sleeping retryDelayMs after each IOException, until the group
			// is joined.
			for (boolean done = false; !done;) {
				try {
					this.socket = new MulticastSocket(multicastPort);
					address = InetAddress.getByName(multicastAddress);
					this.socket.joinGroup(address);
					done = true;
				} catch (IOException e) {
					try {
						sleep(retryDelayMs);
					} catch (InterruptedException e2) {
						// ignore
					}
				}
			}
			for (; this.running;) {
				try {
					long now = System.currentTimeMillis();
					if (now - lastAnnounced > announceIntervalMs) {
						lastAnnounced = now;
						sendPacket(MSG_ANNOUNCE);
						this.registered = true;
					}
					DatagramPacket dp = new DatagramPacket(receiveBuffer, receiveBuffer.length);
					socket.receive(dp);
					String sender = dp.getAddress().getHostAddress();
					int length = dp.getLength();
					// The well-formed check runs first because isOwnPacket and hasValidSecret
					// index the buffer by its id-length byte and parse the id.
					if (!isWellFormed(length) || isOwnPacket() || !hasValidSecret())
						continue;
					// Goodbye removes by sender address, not by id.
					if (receiveBuffer[0] == MSG_GOODBYE) {
						removeHost(sender);
						continue;
					}
					recordHost(sender);
					if (receiveBuffer[0] == MSG_ANNOUNCE)
						sendPacket(MSG_REPLY);
				} catch (Throwable e) {
					// Any error counts; failures is never reset, so the 100th error ends the loop.
					if (++failures >= 100)
						break;
				}
			}
			// Leaving the group is best effort, while the socket is always closed.
			try {
				try {
					socket.leaveGroup(address);
				} catch (Throwable e) {
					// swallow - there's not much we can do now - just exit
				}
			} finally {
				socket.close();
			}
		}

		private void recordHost(String sender) {
			hostsById.put(new Long(readSenderId()), sender);
			// peers started before this instance count towards the quorum
			if (readSenderId() < instanceId)
				olderPeers.put(new Long(readSenderId()), sender);
		}

		private void removeHost(String sender) {
			removeHostFromMap(sender, hostsById);
			removeHostFromMap(sender, olderPeers);
		}

		private void removeHostFromMap(String sender, Map map) {
			Iterator iterator = map.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				// Removes at most one entry with this address, so if two instances on one host
				// were recorded, one stays.
				if (sender.equals(entry.getValue())) {
					iterator.remove();
					break;
				}
			}
		}

		void shutdown() {
			try {
				// A goodbye is sent only if an announcement went out; running is cleared even if
				// sending fails.
				if (this.registered)
					sendPacket(MSG_GOODBYE);
			} catch (Throwable e) {
				ViperCore.getDefault().log("Unable to unregister on shutdown");
			} finally {
				this.running = false;
			}
		}

		private void sendPacket(byte type) throws IOException {
			// An unknown type falls back to the announce packet.
			byte[] data = announcePacket;
			if (type == MSG_ANNOUNCE)
				data = announcePacket;
			else if (type == MSG_REPLY)
				data = replyPacket;
			else if (type == MSG_GOODBYE)
				data = goodbyePacket;
			DatagramPacket dp = new DatagramPacket(data, packetLength, address, multicastPort);
			this.socket.send(dp);
		}

		private boolean isOwnPacket() throws IOException {
			long senderId = readSenderId();
			if (senderId == instanceId)
				return true;
			return false;
		}

		// layout: type, version, id length, id digits, hash length, hash
		private void fillPacket(byte[] buf, byte type) {
			buf[0] = type;
			buf[1] = protocolVersion;
			buf[2] = (byte) instanceIdBytes.length;
			System.arraycopy(instanceIdBytes, 0, buf, 3, instanceIdBytes.length);
			buf[3 + instanceIdBytes.length] = (byte) secretHash.length;
			System.arraycopy(secretHash, 0, buf, 3 + instanceIdBytes.length + 1, secretHash.length);
		}

		private long readSenderId() {
			// Byte 2 gives how many digit bytes follow the 3-byte header.
			return bytesToLong(receiveBuffer, 3, receiveBuffer[2]);
		}

		private boolean isWellFormed(int length) {
			if (length < 3 || length > receiveBuffer.length)
				return false;
			int idLength = receiveBuffer[2];
			// The length check uses the local hash length, not the hash-length byte in the packet.
			if (idLength <= 0 || 3 + idLength + 1 + secretHash.length > length)
				return false;
			try {
				readSenderId();
			} catch (NumberFormatException e) {
				return false;
			}
			return true;
		}

		private boolean hasValidSecret() {
			int i = 0;
			// Skips header, id digits and the hash-length byte; the labeled break jumps to return
			// false on the first differing byte.
			int offset = 3 + receiveBuffer[2] + 1;
			o: {
				for (i = 0; i < secretHash.length; i++)
					if (secretHash[i] != receiveBuffer[i + offset])
						break o;

				return true;
			}
			return false;
		}
	}
}
