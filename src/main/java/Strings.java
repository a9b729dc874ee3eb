import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The game's texts, read once from /res/strings.txt, which holds one "key=value" line per text.
 */
public class Strings {

	public static Hashtable texts = new Hashtable();

	/**
	 * Lines without '=' are skipped. If the resource is missing, every get returns null.
	 */
	public static void load() {
		try {
			InputStream input = "".getClass().getResourceAsStream("/res/strings.txt");
			InputStreamReader reader = new InputStreamReader(input, "UTF-8");
			StringBuffer line = new StringBuffer();
			int c = 0;
			while (c != -1) {
				c = reader.read();
				if (c == '\n' || c == -1) {
					String text = line.toString();
					int split = text.indexOf('=');
					if (split > 0) {
						texts.put(text.substring(0, split), text.substring(split + 1));
					}
					line.setLength(0);
				} else if (c != '\r') {
					line.append((char) c);
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String get(String key) {
		return (String) texts.get(key);
	}
}
