/*
 * Tests the retransmitting socket and its round-trip timer. A reply that arrives only after a
 * resend must still be delivered, and a silent peer must end in SocketTimeoutException. The timer
 * must allow a fixed number of retries and keep its timeout within configured bounds.
 */
package udp.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.junit.Test;

public class ReliableDatagramSocketTest {

    @Test
    public void retransmitsUntilTheReplyComes() throws Exception {
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
                ReliableDatagramSocket socket = new ReliableDatagramSocket(0)) {
            // The helper peer drops the first datagram, so the test passes only if sendReceive
            // sends again after its timeout.
            Thread echo = new Thread(() -> {
                try {
                    DatagramPacket packet = new DatagramPacket(new byte[100], 100);
                    peer.receive(packet); // 最初のデータグラムは捨てる
                    peer.receive(packet);
                    peer.send(packet);
                } catch (IOException e) {
                }
            });
            echo.setDaemon(true);
            echo.start();
            socket.connect(peer.getLocalSocketAddress());
            // Shrinking the timer's current timeout directly keeps the wait before each resend
            // short.
            socket.roundTripTimer.currentTimeout = 0.2f;
            byte[] data = "ping".getBytes();
            DatagramPacket reply = new DatagramPacket(new byte[100], 100);
            socket.sendReceive(new DatagramPacket(data, data.length), reply);
            assertEquals("ping", new String(reply.getData(), 0, reply.getLength()));
        }
    }

    @Test(expected = SocketTimeoutException.class)
    public void givesUpAgainstASilentPeer() throws Exception {
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
                ReliableDatagramSocket socket = new ReliableDatagramSocket(0)) {
            socket.connect(peer.getLocalSocketAddress());
            // Nothing reads from the peer, so every attempt times out until the timer gives up.
            socket.roundTripTimer.currentTimeout = 0.05f;
            socket.sendReceive(new DatagramPacket(new byte[1], 1), new DatagramPacket(new byte[1], 1));
        }
    }

    @Test
    public void timerGivesUpAfterMaxRetransmissionsAndStaysWithinBounds() {
        RoundTripTimer timer = new RoundTripTimer();
        // isTimeout must be false for the first MAX_RETRANSMISSIONS calls and true on the next
        // one.
        for (int i = 0; i < ReliabilityConstants.MAX_RETRANSMISSIONS; i++) {
            assertFalse(timer.isTimeout());
        }
        assertTrue(timer.isTimeout());
        // Ten zero round-trip samples must pull the timeout down to exactly the minimum, and one
        // huge sample must push it to the maximum and no further.
        for (int i = 0; i < 10; i++) {
            timer.stoppedAt(0);
        }
        assertEquals(ReliabilityConstants.MIN_RETRANSMIT_TIMEOUT, timer.currentTimeout(), 0);
        timer.stoppedAt(1000000);
        assertEquals(ReliabilityConstants.MAX_RETRANSMIT_TIMEOUT, timer.currentTimeout(), 0);
    }
}
