/*
 * Echoes one received datagram back over the shared socket. The stored packet still carries the
 * sender's address, so its bytes are printed as text and then sent unchanged back to that sender.
 */
package udp.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class ConnectionHandler implements Runnable {

	DatagramSocket socket_;
	DatagramPacket packet_;
	
	public ConnectionHandler(DatagramSocket socket, DatagramPacket packet) {
		this.socket_ = socket;
		this.packet_ = packet;
	}

	@Override
	public void run() {

		// socketに対する処理を実装する
		handlePacket(socket_, packet_);
	}

	public void handlePacket(DatagramSocket socket, DatagramPacket packet) {
		
		try {
			byte byteData[] = packet_.getData();
			int offset = packet_.getOffset();
			int length = packet_.getLength();
			packet_.setData(byteData, offset, length);
			// Decodes with the platform default charset, and only the slice from the offset for
			// the received length is printed.
			String message = new String(byteData, offset, length);
			System.out.println(message);
			// UDPデータを送信
			socket_.send(packet_);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
