/*
 * Splits file names and extensions out of paths and reads text streams.
 */
package se.valronix.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

	public static String getFileName(String path) {
		String result = "";

		if (path != null)
			result = path.substring(path.lastIndexOf(File.separator) + 1);

		return result;
	}

	/**
	 * Uses the first dot of the name, so "a.tar.gz" gives "tar.gz"; a name without a dot gives "".
	 */
	public static String getFileExtension(String path) {

		String filename = getFileName(path);

		int dotIndex = filename.indexOf(".");
		String result = "";

		if (dotIndex == -1)
			return result;
		else
			result = filename.substring(dotIndex + 1);

		return result;

	}

	/**
	 * Lines are joined without separators using the default charset, and the stream is left open
	 * for the caller to close.
	 */
	public static String readFully(InputStream inputStream) throws IOException {

		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream));
		StringBuffer sb = new StringBuffer();

		String temp = reader.readLine();
		while (temp != null) {
			sb.append(temp);
			temp = reader.readLine();
		}

		return sb.toString();
	}
}
