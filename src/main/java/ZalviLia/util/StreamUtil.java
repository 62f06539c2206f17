/*
 * Copies an input stream into an output stream in 2048-byte chunks, then flushes and closes both
 * streams.
 */
package ZalviLia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtil  {

	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[2048];
			int read = 0;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} finally {
			try {
				// The nested finally still closes out when closing in throws.
				in.close();
			} finally {
				out.close();
			}
		}
	}
}
