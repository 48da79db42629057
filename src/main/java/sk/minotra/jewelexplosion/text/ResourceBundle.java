/*
 * Loads a whole UTF-8 resource once in the constructor and splits it into a Vector of lines.
 * getHashedString then looks up a text by its line number.
 */
package sk.minotra.jewelexplosion.text;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The texts of one language: a UTF-8 resource, one string per line, line N being string N.
 */
public class ResourceBundle {

	private Vector strings = new Vector();

	public ResourceBundle(MIDlet midlet, String path) {
		try {
			InputStream is = midlet.getClass().getResourceAsStream(path);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int b;
			// The resource is read one byte at a time into memory and then decoded in a single
			// step, so multi-byte characters are never split.
			while ((b = is.read()) != -1) {
				bos.write(b);
			}
			is.close();
			String text = new String(bos.toByteArray(), "UTF-8");
			int start = 0;
			// Text ending in a newline adds no empty final string, but an empty line in the middle
			// still takes up its index.
			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				String line = text.substring(start, end);
				// Files saved with CRLF line ends lose the '\r', so the texts match either way.
				if (line.endsWith("\r")) {
					line = line.substring(0, line.length() - 1);
				}
				strings.addElement(line);
				start = end + 1;
			}
		} catch (IOException e) {
			// After a read error the list stays empty, and every index gives an empty string.
			System.out.println("ERROR: " + path);
		}
	}

	/**
	 * An index past the last line gives an empty string.
	 */
	public String getHashedString(int index) {
		return index < strings.size() ? (String) strings.elementAt(index) : "";
	}
}
