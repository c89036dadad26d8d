package se.valronix.file;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Files stored by the app, named relative to the handler's base folder.
 */
public interface IFileHandler {

	public boolean exists(String name);

	/**
	 * Null when the file does not exist.
	 */
	public Date getFileModifiedDate(String name);

	/**
	 * Creates the file if missing and sets its modified time to now.
	 */
	public void createEmptyFile(String name);

	public boolean delete(String name);

	public void save(String name, InputStream is) throws IOException;

	public InputStream getFileAsStream(String name) throws IOException;

	public FileDescriptor getFileDescriptor(String name) throws IOException;
}
