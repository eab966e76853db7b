/*
 * Stand-in for the UDP probe server that UdpMonitor measures against: it answers each datagram
 * with the sender's address as "ip:port".
 */
package com.belmeno.tgpatask.transceivertool.local;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class UdpAddressPeer implements Closeable {
    private final DatagramSocket socket;

    /** Listens on 127.0.0.1 at an ephemeral port. */
    public UdpAddressPeer() throws IOException {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "UdpAddressPeer");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    private void serve() {
        DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
        while (!socket.isClosed()) {
            try {
                socket.receive(packet);
                byte[] answer = (packet.getAddress().getHostAddress() + ":" + packet.getPort())
                        .getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // A failed exchange is dropped; close() ends the loop.
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
