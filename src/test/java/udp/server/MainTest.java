/*
 * Runs the whole server from Main on a background thread and checks over loopback that each of two
 * client sockets gets its own text echoed back on the port read from system.properties.
 */
package udp.server;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.junit.Test;

import udp.file.BinaryFileReader;

public class MainTest {

	@Test
	public void echoesEachDatagramToItsSender() throws Exception {
		Thread server = new Thread(() -> Main.main(new String[0]));
		// As a daemon, the endless server thread does not keep the JVM alive after the test ends.
		server.setDaemon(true);
		server.start();
		int port = Integer.parseInt(new BinaryFileReader("system.properties").readProperties().get("port"));
		try (DatagramSocket first = new DatagramSocket(); DatagramSocket second = new DatagramSocket()) {
			assertEquals("hello", echo(first, "hello", port));
			assertEquals("second message", echo(second, "second message", port));
		}
	}

	// サーバーの起動を待つため、応答が来るまで送り直す
	private String echo(DatagramSocket socket, String text, int port) throws IOException {
		socket.setSoTimeout(200);
		byte[] data = text.getBytes();
		DatagramPacket reply = new DatagramPacket(new byte[100], 100);
		for (int i = 0;; i++) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
			try {
				socket.receive(reply);
				return new String(reply.getData(), 0, reply.getLength());
			} catch (SocketTimeoutException e) {
				// With a 200 ms timeout and i going from 0 to 25, up to 26 sends cover about 5.2
				// seconds before the timeout is rethrown.
				if (i == 25) {
					throw e;
				}
			}
		}
	}
}
