/*
 * Receives datagrams on a fixed port in an endless loop and starts one thread per datagram, giving
 * it the shared socket and that packet.
 */
package udp.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class UDPServer {

	DatagramSocket socket_;

	public UDPServer(int port) throws SocketException {
		this.socket_ = new DatagramSocket(port);
	}

	public void run() {
		try {
			while (true) {
				// ハンドラは並行して動くため、受信ごとに新しいバッファを使う
				byte[] buffer = new byte[65535];
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket_.receive(packet);
				new Thread(new ConnectionHandler(socket_, packet)).start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
