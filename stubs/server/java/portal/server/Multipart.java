/*
 * Stand-in for the portal's server (part of the replacement in stubs/server): reads the
 * multipart/form-data body that the Weibo posting stand-in receives.
 */
package portal.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

	static final class Part {
		final String name;
		final byte[] data;

		Part(String name, byte[] data) {
			this.name = name;
			this.data = data;
		}
	}

	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	private Multipart() {
	}

	static List<Part> parse(byte[] body, String boundary) {
		List<Part> parts = new ArrayList<Part>();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			byte[] crlf2 = { '\r', '\n', '\r', '\n' };
			int headersEnd = indexOf(body, crlf2, start);
			if (headersEnd > 0 && headersEnd < next) {
				String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
				Matcher m = NAME.matcher(headers);
				int dataStart = headersEnd + 4;
				int dataEnd = next - 2; // the CRLF before the delimiter
				if (m.find() && dataEnd >= dataStart) {
					byte[] data = new byte[dataEnd - dataStart];
					System.arraycopy(body, dataStart, data, 0, data.length);
					parts.add(new Part(m.group(1), data));
				}
			}
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
