package se.valronix.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

	/**
	 * Skips exactly the bytes asked for, reading a byte when the wrapped stream's skip returns 0
	 * before its end, so bitmap decoding over a slow network stream does not stop early.
	 */
	public static class FlushedInputStream extends FilterInputStream {

		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					if (read() < 0) {
						break; // we reached EOF
					}
					bytesSkipped = 1; // we read one byte
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}
