/*
 * Implements the file operations on java.io.File. Each method turns its name into a File under the
 * subclass's base folder through getFile, then checks, dates, creates, deletes, writes or opens
 * it, so subclasses only choose the folder. Stream and descriptor methods pass IOException to the
 * caller, while createEmptyFile logs its failure instead.
 */
package se.valronix.file;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.slf4j.Logger;

import se.valronix.guice.InjectLogger;

/**
 * Every name is a path relative to getBaseFolder().
 */
public abstract class AbstractFileHandler implements IFileHandler {

	// ***************************** FIELDS ************************************

	@InjectLogger
	Logger logger;

	// ********************************************************************************
	// * METHODS
	// ********************************************************************************

	// -------------------------------- PUBLIC -----------------------------------------

	public abstract String getBaseFolder();

	@Override
	public boolean exists(String name) {
		return getFile(name).exists();
	}

	@Override
	public Date getFileModifiedDate(String name) {
		File file = getFile(name);
		return file.exists() ? new Date(file.lastModified()) : null;
	}

	@Override
	public void createEmptyFile(String name) {
		File file = getFile(name);
		try {
			// createNewFile returns false, without an error, when the file already exists, so the
			// time update below still runs.
			file.createNewFile();
			// An existing file keeps its content but gets the current time.
			file.setLastModified(System.currentTimeMillis());
		} catch (IOException e) {
			logger.error("createEmptyFile() " + name, e);
		}
	}

	@Override
	public boolean delete(String name) {
		return getFile(name).delete();
	}

	/**
	 * Writes the whole stream to the file, replacing it. The stream is not closed here.
	 */
	@Override
	public void save(String name, InputStream is) throws IOException {
		File file = getFile(name);
		// FileOutputStream truncates an existing file, so a shorter stream leaves none of the old
		// bytes behind.
		OutputStream os = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read;
			// read returns -1 only at the end; shorter reads write just the bytes received, so
			// 10000 bytes go out as 8192 and then 1808.
			while ((read = is.read(buffer)) != -1) {
				os.write(buffer, 0, read);
			}
		} finally {
			os.close();
		}
	}

	@Override
	public InputStream getFileAsStream(String name) throws IOException {
		return new FileInputStream(getFile(name));
	}

	@Override
	public FileDescriptor getFileDescriptor(String name) throws IOException {
		return new FileInputStream(getFile(name)).getFD();
	}

	// -------------------------------- PROTECTED --------------------------------------

	protected File getFile(String name) {
		return new File(getBaseFolder(), name);
	}
}
