/*
 * Wraps one unconnected UDP socket that sends a datagram to a host looked up by name and reads one
 * reply back as text. send and receive are synchronized on the instance, and close releases the
 * socket and sets it to null.
 */
package com.free.android.vpnova.feedback;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class UdpClient {

	public UdpClient peer = null;
	/**
	 * Receive buffer shared by every receive call. A datagram longer than 2048 bytes is cut to
	 * this size.
	 */
	private byte[] bytes = new byte[2048];

	public DatagramSocket socket = null;
	public UdpClient() throws Exception {
		socket = new DatagramSocket();
	}

	public void setTimeout(int timeout) throws Exception {
		socket.setSoTimeout(3000);
	}

	public synchronized void send(String server, int port, byte[] bytes) throws IOException {
		DatagramPacket dpacket = new DatagramPacket(bytes, bytes.length, InetAddress.getByName(server), port);
		socket.send(dpacket);
	}

	/**
	 * Throws on a timeout or any receive error, so callers can tell a failure from a reply.
	 */
	public synchronized  String receive(String server, int port) throws IOException {
		DatagramPacket dpacket = new DatagramPacket(this.bytes, this.bytes.length);
		socket.receive(dpacket);
		// Decodes only the received length, using the platform default charset, so bytes left from
		// an earlier, longer reply are not included.
		String str = new String(dpacket.getData(), 0, dpacket.getLength());
		return str;
	}

	public void close() {
		if( socket != null ) {
			try{
				socket.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			socket = null;
		}
	}
}
