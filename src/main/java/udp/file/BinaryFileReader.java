/*
 * Loads a key=value properties file into a plain string map. The file name is fixed at
 * construction, and each readProperties call reopens and rereads the file.
 */
package udp.file;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class BinaryFileReader {

	String fileName_;

	public BinaryFileReader(String fileName) {
		this.fileName_ = fileName;
	}

	// key=value形式の設定ファイルを読み込む
	public Map<String, String> readProperties() {
		Map<String, String> propMap = new HashMap<String, String>();
		// If opening or loading fails, the stack trace is printed and an empty map is returned
		// instead of an exception.
		try (FileInputStream in = new FileInputStream(fileName_)) {
			Properties properties = new Properties();
			properties.load(in);
			for (String key : properties.stringPropertyNames()) {
				propMap.put(key, properties.getProperty(key));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return propMap;
	}
}
