/*
 * Loads settings from system.properties, resolves the configured address, parses the port and
 * starts a UDPServer on that port, printing any host or socket failure.
 */
package udp.server;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Map;

import udp.file.BinaryFileReader;

public class Main {

	public static void main(String[] args) {
		// UDP Socketの生成
		try {
			// 設定値読込
			String settingFile = "system.properties";
			BinaryFileReader fileReader = new BinaryFileReader(settingFile);
			Map<String, String> propMap = fileReader.readProperties();

			String address = propMap.get("address");
			// 接続先を決定(ベアラ)
			InetAddress addr = InetAddress.getByName(address);
			// A missing or non-numeric port makes parseInt throw NumberFormatException, which
			// neither catch handles.
			int port = Integer.parseInt(propMap.get("port"));
			// UDPServer生成
			UDPServer udpServer = new UDPServer(port);
			udpServer.run();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
}
