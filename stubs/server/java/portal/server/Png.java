/*
 * Stand-in for the portal's server (part of the replacement in stubs/server): makes the small
 * solid-colour PNG pictures served for the image addresses that the seed data uses.
 */
package portal.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** A solid-colour RGB PNG; the colour is taken from the hash of a path. */
final class Png {

	private Png() {
	}

	static byte[] forPath(String path, int width, int height) {
		int h = path.hashCode();
		// keep the colours light enough for text drawn on top of them
		int r = 96 + ((h >>> 16) & 0x7f), g = 96 + ((h >>> 8) & 0x7f), b = 96 + (h & 0x7f);
		return solid(width, height, r, g, b);
	}

	static byte[] solid(int width, int height, int r, int g, int b) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			byte[] row = new byte[1 + width * 3];
			for (int x = 0; x < width; x++) {
				row[1 + x * 3] = (byte) r;
				row[2 + x * 3] = (byte) g;
				row[3 + x * 3] = (byte) b;
			}
			for (int y = 0; y < height; y++) {
				z.write(row);
			}
			z.close();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(out);
			data.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(width);
			d.writeInt(height);
			d.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bit, RGB
			chunk(data, "IHDR", ihdr.toByteArray());
			chunk(data, "IDAT", raw.toByteArray());
			chunk(data, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
		out.writeInt(body.length);
		byte[] t = type.getBytes("US-ASCII");
		out.write(t);
		out.write(body);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		out.writeInt((int) crc.getValue());
	}
}
