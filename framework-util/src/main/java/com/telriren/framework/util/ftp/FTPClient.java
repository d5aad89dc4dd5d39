/*
 * Static helpers that each run one short FTP session through the Apache Commons Net client:
 * connect, log in, move to a remote directory, do one download, upload or listing, then disconnect
 * in a finally block. No connection is shared between calls, and the static logger is the only
 * shared state. Transfers copy through 4 KB buffers, close both streams and then check the
 * server's final reply. Listings either send a name argument to the server (NLST) or fetch full
 * entries (LIST) and filter them locally by prefix, suffix and timestamp. Failures are logged;
 * most methods then return false or null, but downloadFile throws the IOException.
 */
package com.telriren.framework.util.ftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Shares its simple name with the library client, so the library class is always written fully
 * qualified in this code.
 */
public class FTPClient {

	/**
	 * Shared by every static call; getLogger returns this same instance.
	 */
	private static Log _log = LogFactory.getLog(FTPClient.class);

	/**
	 * In milliseconds, 60 * 1000 = 60000, one minute; used as the data-socket timeout when a
	 * session opens, until a listing replaces it.
	 */
	private static final int TIMEOUT_FOR_CONNECTION = 60 * 1000; // TIMEOUT FOR SOCKET LEVEL							
	/**
	 * 5 * 60 * 1000 = 300000 ms, five minutes; set as the data timeout right before each directory
	 * listing.
	 */
	private static final int TIMEOUT_FOR_FILE_LIST = 5 * 60 * 1000; // TIMEOUT FOR DATA OF BYTES							
	/**
	 * 15 * 60 * 1000 = 900000 ms; set as the default socket timeout of the download client before
	 * it connects.
	 */
	private static final int TIMEOUT_FOR_DOWNLOAD = 15 * 60 * 1000; // TIMEOUT FOR DATA OF BYTES							
	private static final int TIMEOUT_FOR_UPLOAD = 15 * 60 * 1000; // TIMEOUT FOR DATA OF BYTES							
	/**
	 * 4096 bytes, used both for the buffered stream wrappers and for the copy array.
	 */
	private static final int BUFFER_SIZE = 4 * 1024;
	
	private static Log getLogger() {
		return _log;
	}

	/**
	 * Wraps downloadFile as a boolean. Any IOException, SocketException included as a subclass, is
	 * logged with user, host and remote path (never the password) and becomes false; unchecked
	 * exceptions still propagate.
	 */
	public static boolean loadFile(String pFtpHost,String pFtpUser,String pFtpPassword,String pFtpDirectory,String pFileName,String pLocalDirectory) {
		
		try {
			
			downloadFile(pFtpHost,pFtpUser,pFtpPassword,pFtpDirectory,pFileName,pLocalDirectory);
			return true;
			
		} catch (IOException ioe) {
			if ((_log.isErrorEnabled()))
				_log.error("WHILE TRIED:" +pFtpUser +"@" +pFtpHost +":" +pFtpDirectory+"/"+pFileName,ioe);
			return false;
		}
		
	}

	/**
	 * Copies one remote file into the local directory under the same name. Failures are thrown to
	 * the caller after the finally block closes everything.
	 */
	public static void downloadFile(String pFtpHost,String pFtpUser,String pFtpPassword,String pFtpDirectory,String pFileName,String pLocalDirectory) throws SocketException, IOException  {

		BufferedInputStream bStream = null;
		BufferedOutputStream oStream = null;
		File dir = new File(pLocalDirectory);
		// The directory is created before the name check, so it stays in place even when the name
		// is later rejected.
		if(!dir.exists()){
			dir.mkdirs();
		}
		// The name is checked before any connection, so a name pointing outside the directory
		// fails with no network traffic.
		File localFile = resolveLocalFile(pLocalDirectory, pFileName);
		
		org.apache.commons.net.ftp.FTPClient ftpClient = new org.apache.commons.net.ftp.FTPClient();
		// The default timeout applies to the control socket when it opens; the data connection
		// gets the one-minute timeout.
		ftpClient.setDefaultTimeout(FTPClient.TIMEOUT_FOR_DOWNLOAD);
		ftpClient.setDataTimeout(FTPClient.TIMEOUT_FOR_CONNECTION);
		try {
			ftpClient.connect(pFtpHost);
			ftpClient.login(pFtpUser,pFtpPassword);
			// Binary mode copies bytes unchanged, with no line-ending conversion; it is sent after
			// login because the server needs an open session.
			ftpClient.setFileType(org.apache.commons.net.ftp.FTPClient.BINARY_FILE_TYPE);
			// A directory of "/" sends no change command, so the transfer runs in whatever
			// directory the server gives the session after login.
			if (!"/".equals(pFtpDirectory) && !ftpClient.changeWorkingDirectory(pFtpDirectory)) {
				throw new IOException(ftpClient.getReplyString());
			}
			// Passive mode must be set before the transfer command, so that the client opens the
			// data connection to the server.
			ftpClient.enterLocalPassiveMode();

			InputStream remoteInputStream = ftpClient.retrieveFileStream(pFileName);
			// A refused transfer gives no stream, and then no local file is created.
			if (remoteInputStream == null) {
				throw new IOException(ftpClient.getReplyString());
			}
			bStream = new BufferedInputStream(remoteInputStream, FTPClient.BUFFER_SIZE);
			oStream = new BufferedOutputStream(new FileOutputStream(localFile), FTPClient.BUFFER_SIZE);
			byte[] buffer = new byte[FTPClient.BUFFER_SIZE];
			int nbytes;

			// read returns -1 only at end of stream; writing just nbytes handles short reads, e.g.
			// a final read of 100 bytes into the 4096-byte array.
			while ((nbytes = bStream.read(buffer)) != -1) {
				oStream.write(buffer, 0, nbytes);
			}
			// Both streams are closed before completePendingCommand, because the library expects
			// the data stream closed before it reads the transfer's final reply.
			oStream.flush();
			oStream.close();
			bStream.close();
			// The server's reply after the data tells whether the whole file was sent.
			if (!ftpClient.completePendingCommand()) {
				throw new IOException(ftpClient.getReplyString());
			}
			// After this disconnect, close in the finally block finds the client unconnected and
			// skips a second disconnect.
			ftpClient.disconnect();
			if ((_log.isInfoEnabled()))
				_log.info("LOADED:" +pFtpUser +"@" +pFtpHost +":" +pFtpDirectory+"/"+pFileName + " TO " +pLocalDirectory);
		} finally {
			// Runs on success and failure alike; a partly written local file is not deleted.
			close(bStream, oStream, ftpClient);
		}

	}

	/** Closes what a failed transfer left open; a second close after success does nothing. */
	private static void close(Closeable input, Closeable output, org.apache.commons.net.ftp.FTPClient ftpClient) {
		// Input is closed before output, each in its own try, so a failing first close still lets
		// the second run. Errors are only logged, so they never replace an exception already
		// leaving the caller's try block.
		for (Closeable closeable : new Closeable[] { input, output }) {
			try {
				if (closeable != null)
					closeable.close();
			} catch (IOException e) {
				_log.error(e.getMessage(), e);
			}
		}
		// Disconnect only when a connection exists; a failed connect leaves nothing to close.
		try {
			if (ftpClient.isConnected())
				ftpClient.disconnect();
		} catch (IOException e) {
			_log.error(e.getMessage(), e);
		}
	}

	/**
	 * Builds the local target path and rejects any name whose resolved path is not inside the
	 * local directory.
	 */
	private static File resolveLocalFile(String pLocalDirectory, String pFileName) throws IOException {
		// Canonical form removes "." and ".." segments, so both paths compare in resolved form.
		File base = new File(pLocalDirectory + File.separator).getCanonicalFile();
		File target = new File(pLocalDirectory + File.separator + pFileName);
		String basePath = base.getPath();
		// The trailing separator stops a sibling sharing the prefix from passing. With base
		// "/data/in" and name "../inbox/x", the target resolves to "/data/inbox/x"; that starts
		// with "/data/in" but not with "/data/in/", so it is rejected. A root base "/" already
		// ends with the separator.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		// A name that resolves to the directory itself, such as ".", gives "/data/in" without the
		// trailing separator and is rejected too.
		if (!target.getCanonicalFile().getPath().startsWith(basePath)) {
			throw new IOException("File name resolves outside local directory: " + pFileName);
		}
		// The returned path is the one built from the inputs, not the canonical one.
		return target;
	}

	/**
	 * Stores a local file on the server under pFileName and returns true only if the server
	 * confirms the store; every IOException is logged and becomes false.
	 */
	public static boolean uploadFile(String pFtpHost,String pFtpUser,String pFtpPassword,String pFtpDirectory,String pFileName,String pLocalFile) {

		org.apache.commons.net.ftp.FTPClient ftpClient = new org.apache.commons.net.ftp.FTPClient();
		BufferedOutputStream ftpStream = null;
		BufferedInputStream localStream = null;
		try {
			ftpClient.setDefaultTimeout(FTPClient.TIMEOUT_FOR_UPLOAD);
			ftpClient.setDataTimeout(FTPClient.TIMEOUT_FOR_CONNECTION);
			ftpClient.connect(pFtpHost);
			ftpClient.login(pFtpUser,pFtpPassword);
			ftpClient.setFileType(org.apache.commons.net.ftp.FTPClient.BINARY_FILE_TYPE);
			if (!"/".equals(pFtpDirectory) && !ftpClient.changeWorkingDirectory(pFtpDirectory)) {
				throw new IOException(ftpClient.getReplyString());
			}
			ftpClient.enterLocalPassiveMode();		

			// UPLOAD
			// The local file is opened first, so a missing one never empties the remote file.
			localStream =new BufferedInputStream(new FileInputStream(pLocalFile),FTPClient.BUFFER_SIZE);
			// The library returns null when the server refuses the store command; its reply text
			// becomes the exception message.
			OutputStream remoteOutputStream = ftpClient.storeFileStream(pFileName);
			if (remoteOutputStream == null) {
				throw new IOException(ftpClient.getReplyString());
			}
			ftpStream  = new BufferedOutputStream(remoteOutputStream, FTPClient.BUFFER_SIZE); 				    
			byte[] buffer = new byte[BUFFER_SIZE];
			int nbytes;
			// Same copy loop as the download, in the other direction: only nbytes of each read are
			// written.
			while((nbytes = localStream.read(buffer)) != -1){
				ftpStream.write(buffer, 0, nbytes);
			}
			ftpStream.flush();
			// Closing the data stream ends the upload for the server, which then sends the reply
			// checked below.
			ftpStream.close(); 
			localStream.close();
			// The server's reply after the data tells whether the file was stored.
			if (!ftpClient.completePendingCommand()) {
				throw new IOException(ftpClient.getReplyString());
			}
			
			ftpClient.disconnect();
			if ((_log.isInfoEnabled()))
				_log.info("UPLOADED:" +pFtpUser +"@" +pFtpHost +":" +pFtpDirectory+"/"+pFileName + " FROM " +pLocalFile);
			return true;
		} catch (IOException ioe) {
			if ((_log.isErrorEnabled()))
				_log.error("ERROR WHILE UPLOADING:" +pFtpUser +"@" +pFtpHost +":" +pFtpDirectory+"/"+pFileName + " FROM " +pLocalFile, ioe);
			return false;
		} finally {
			// localStream is passed as the input and ftpStream as the output, so close shuts the
			// local file first.
			close(localStream, ftpStream, ftpClient);
		}

	}

	/** Checks if a specific file exists, does not search subdirectories */
	public static boolean isFileAvailable(
			String pFtpHost, 
			String pFtpUser, 
			String pFtpPassword, 
			String pFtpDirectory, 
			String pFileName) {
		org.apache.commons.net.ftp.FTPClient ftpClient = null;
		try {
			ftpClient = open(pFtpHost, pFtpUser, pFtpPassword, pFtpDirectory);
			// The file name itself is sent as the listing argument with no suffix filter; the
			// server decides which names come back.
			List<String> names = getFiles(ftpClient, null, pFileName);
			// An exact, case-sensitive comparison against each returned name.
			boolean fileAvailable = names.contains(pFileName); 
			if (!fileAvailable && _log.isDebugEnabled()) {
				_log.debug("File (" + pFileName + ") not found in: " + names);
			}
			return fileAvailable;
		} catch (IOException ioe) {
			if ((_log.isErrorEnabled())) {
				_log.error("UNABLE TO READ FILES ON FTP:" + pFtpUser + "@" + pFtpHost + ":" + pFtpDirectory);
				_log.error(ioe.getMessage(), ioe);
			}
			// Any failure, a missing directory included, reads as "not available" rather than an
			// error.
			return false;
		} finally {
			try {
				// When open throws, ftpClient stays null here; open has already disconnected on a
				// refused directory change.
				if(ftpClient != null) {
					ftpClient.disconnect();
				}
			} catch (IOException e) {
				_log.error(e.getMessage(), e);
			}
		}
	}

	/** 
	 * Searches for a list of file prefixes and returns the files having that prefix as a map
	 * Uses the suffix to filter the files
	 */
	public static Map<String, List<String>> listFiles(String pFtpHost,String pFtpUser,String pFtpPassword,String pFtpDirectory,String suffix,Collection<String> prefixes) {

		org.apache.commons.net.ftp.FTPClient ftpClient = null;
		Map<String, List<String>> fileNames;
		
		try {
			ftpClient = open(pFtpHost, pFtpUser, pFtpPassword, pFtpDirectory);
			// The map is sized for the prefix count; a null collection throws NullPointerException
			// here, which is not caught, though the finally block still disconnects.
			fileNames = new HashMap<String, List<String>>(prefixes.size());
			
			// One listing per prefix over the same session; a repeated prefix overwrites its own
			// key with an equal listing.
			for(String prefix : prefixes) {
				List<String> names = getFiles(ftpClient, suffix, prefix);
				fileNames.put(prefix, names);
			}
			
		} catch (IOException ioe) {
			if ((_log.isErrorEnabled())) {
				_log.error("UNABLE TO READ FILES ON FTP:" + pFtpUser + "@" + pFtpHost + ":" + pFtpDirectory);
				_log.error(ioe.getMessage(), ioe);
			}
			// On failure the partly filled map is discarded and null is returned.
			fileNames = null;
		} finally {
			try {
				if(ftpClient != null) {
					ftpClient.disconnect();
				}
			} catch (IOException e) {
				_log.error("FTPClient disconnect failed", e);
			}
		}
		return fileNames;
	}

	/**
	 * Returns the union of names matching any prefix and the suffix, each name once; null if any
	 * listing fails.
	 */
	public static Set<String> getFileNames(String pFtpHost,String pFtpUser,String pFtpPassword,String pFtpDirectory,String suffix,Collection<String> prefixes) {

		org.apache.commons.net.ftp.FTPClient ftpClient = null;
		Set<String> fileNames = null;
		String[] fileNameArray;
		
		try {
			ftpClient = open(pFtpHost, pFtpUser, pFtpPassword, pFtpDirectory);
			ftpClient.setDataTimeout(FTPClient.TIMEOUT_FOR_FILE_LIST);
			fileNames = new HashSet<String>();

			for(String prefix : prefixes) {
				// Each prefix is listed twice, once through getFiles and again directly below with
				// the same suffix filter; the set keeps each name once.
				fileNames.addAll(getFiles(ftpClient, suffix, prefix));
				
				if(_log.isDebugEnabled()) {
					_log.debug("Searching for files: " + prefix);
				}
				// A null prefix lists the whole working directory.
				fileNameArray = prefix != null ? ftpClient.listNames(prefix) : ftpClient.listNames();
				
				if(fileNameArray != null) {
					for(String filename : fileNameArray) {
						if(suffix == null || filename.endsWith(suffix)) {
							fileNames.add(filename);
						}
						else {
							if(_log.isDebugEnabled()) {
								_log.debug("Ignored file: " + filename + " in FTP file list");
							}
						}
					}
				}
			}
			
		} catch (IOException ioe) {
			if ((_log.isErrorEnabled())) {
				_log.error("UNABLE TO READ FILES ON FTP:" + pFtpUser + "@" + pFtpHost + ":" + pFtpDirectory);
				_log.error(ioe.getMessage(), ioe);
			}
			fileNames = null;
		} finally {
			try {
				if(ftpClient != null) {
					ftpClient.disconnect();
				}
			} catch (IOException e) {
				_log.error("FTPClient disconnect failed", e);
			}
		}
		return fileNames;
	}

	/**
	 * Opens a logged-in, passive session in pFtpDirectory with the one-minute data timeout. Its
	 * callers use it only for listings, and it sets no file type.
	 */
	private static org.apache.commons.net.ftp.FTPClient open(
			String pFtpHost, 
			String pFtpUser,
			String pFtpPassword, 
			String pFtpDirectory) throws IOException {
		org.apache.commons.net.ftp.FTPClient ftpClient;
		ftpClient = new org.apache.commons.net.ftp.FTPClient();
		ftpClient.setDataTimeout(FTPClient.TIMEOUT_FOR_CONNECTION);
		ftpClient.connect(pFtpHost);
		ftpClient.login(pFtpUser,pFtpPassword);
		ftpClient.enterLocalPassiveMode();

		// A rejected login fails here too, since the server then refuses the change.
		if (!ftpClient.changeWorkingDirectory(pFtpDirectory)) {
			// The reply is read before disconnecting, so the exception carries the server's
			// refusal text.
			String reply = ftpClient.getReplyString();
			ftpClient.disconnect();
			throw new IOException(reply);
		}
		return ftpClient;
	}

	public static List<String> listFiles(String pFtpHost,String pFtpUser,String pFtpPassword,String pFtpDirectory,String suffix) {
		// Returns names in the working directory ending with suffix, all names when suffix is
		// null, or null on failure.
		return listFilesUsingCommonsFTPClient(pFtpHost,pFtpUser,pFtpPassword,pFtpDirectory,suffix);
	}

	/** 
	 * Searches for a file with the given prefix and suffix and timestamp not older than the one provided.
	 * 
	 * */
	public static List<FTPFile> listFiles(String pFtpHost,String pFtpUser,String pFtpPassword,String pFtpDirectory,
			String prefix, String suffix, Date minimumTimestamp) {
		org.apache.commons.net.ftp.FTPClient ftpClient = null;
		List<FTPFile> files = null;
		
		try {
			ftpClient = open(pFtpHost, pFtpUser, pFtpPassword, pFtpDirectory);
			// Argument order is prefix then suffix, with a Date, which selects the LIST-based
			// overload rather than the (suffix, searchString) one.
			files = getFiles(ftpClient, prefix, suffix, minimumTimestamp);
			
		}catch (IOException ioe) {
			if ((_log.isErrorEnabled())) {
				_log.error("UNABLE TO READ FILES ON FTP:"+pFtpUser+"@"+pFtpHost+":"+pFtpDirectory, ioe);
			}
		} finally {
			try {
				if(ftpClient != null) {
					ftpClient.disconnect();
				}
			} catch (IOException e) {
				_log.error("FTPClient disconnect failed", e);
			}
		}
		// Stays null when the session or listing fails.
		return files;
	}

	/** 
	 * Searches for a files with all the given prefixes and the given suffix and timestamp not older than the one provided.
	 * 
	 * */
	public static Map<String, List<FTPFile>> listFiles(String pFtpHost,String pFtpUser,String pFtpPassword,String pFtpDirectory,
			Collection<String> prefixes, String suffix, Date minimumTimestamp) {
		org.apache.commons.net.ftp.FTPClient ftpClient = null;
		Map<String, List<FTPFile>> files = null;
		
		try {
			ftpClient = open(pFtpHost, pFtpUser, pFtpPassword, pFtpDirectory);
			// One LIST serves all prefixes; the map has one key per distinct prefix, or is null on
			// failure.
			files = getFiles(ftpClient, prefixes, suffix, minimumTimestamp);
		} catch (IOException ioe) {
			getLogger().error("UNABLE TO READ FILES ON FTP:"+pFtpUser+"@"+pFtpHost+":"+pFtpDirectory);
			getLogger().error(ioe.getMessage(), ioe);
		} finally {
			try {
				if(ftpClient != null) {
					ftpClient.disconnect();
				}
			}catch(IOException e) {
				getLogger().error(e.getMessage(), e);
			}
		}
		return files;
	}

	/** 
	 * Searches for files with the list of given prefixes and the given suffix and timestamp not older than the one provided.
	 * 
	 * */
	public static List<String> getFileNamesList(String pFtpHost,String pFtpUser,String pFtpPassword,String pFtpDirectory,
			Collection<String> prefixes, String suffix, Date minimumTimestamp) {
		org.apache.commons.net.ftp.FTPClient ftpClient = null;
		List<String> files = null;
		
		try {
			ftpClient = open(pFtpHost, pFtpUser, pFtpPassword, pFtpDirectory);
			// Flat name list across all prefixes; null on failure.
			files = getFileNamesList(ftpClient, prefixes, suffix, minimumTimestamp);
		} catch (IOException ioe) {
			getLogger().error("UNABLE TO READ FILES ON FTP:"+pFtpUser+"@"+pFtpHost+":"+pFtpDirectory);
			getLogger().error(ioe.getMessage(), ioe);
		} finally {
			try {
				if(ftpClient != null) {
					ftpClient.disconnect();
				}
			}catch(IOException e) {
				getLogger().error(e.getMessage(), e);
			}
		}
		return files;
	}

	protected static final List<String> listFilesUsingCommonsFTPClient(String pFtpHost,String pFtpUser,String pFtpPassword,String pFtpDirectory,String suffix) {

		org.apache.commons.net.ftp.FTPClient ftpClient = null;
		List<String> files = null;
		
		try {
			ftpClient = open(pFtpHost, pFtpUser, pFtpPassword, pFtpDirectory);
			// A null search string sends a plain listing of the whole working directory.
			files = getFiles(ftpClient, suffix, null);
			
		} catch (IOException ioe) {
			getLogger().error("UNABLE TO READ FILES ON FTP:"+pFtpUser+"@"+pFtpHost+":"+pFtpDirectory);
			getLogger().error(ioe.getMessage(), ioe);
		} finally {
			try {
				if(ftpClient != null) {
					ftpClient.disconnect();
				}
			}catch(IOException e) {
				getLogger().error(e.getMessage(), e);
			}
		}
		return files;
	}

	/**
	 * Runs NLST with searchString, or with no argument when it is null, and keeps names ending
	 * with suffix; a null suffix keeps every name.
	 */
	private static List<String> getFiles(org.apache.commons.net.ftp.FTPClient ftpClient, String suffix, String searchString) throws IOException {
		// Overrides the session's one-minute data timeout with five minutes, since a large listing
		// can take longer.
		ftpClient.setDataTimeout(TIMEOUT_FOR_FILE_LIST);
		getLogger().debug("Searching for files: " + searchString);
		String[] fileNames = searchString != null ? ftpClient.listNames(searchString) : ftpClient.listNames();
		List<String> files = new ArrayList<String>();
		
		// The library gives null when the listing fails, which here yields an empty list rather
		// than an error.
		if(fileNames != null) {
			for(String filename : fileNames) {
				if(suffix == null || filename.endsWith(suffix)) {
					files.add(filename);
				}
				else {
					if(getLogger().isDebugEnabled()) {
						getLogger().debug("Ignored file: " + filename + " in FTP file list");
					}
				}
			}
		}
		return files;
	}

	/**
	 * Fetches full entries with LIST and filters locally: a null or empty prefix or suffix
	 * disables that test, and a null timestamp disables the age test.
	 */
	private static List<FTPFile> getFiles(org.apache.commons.net.ftp.FTPClient ftpClient, String prefix, String suffix,
			Date minimumTimestamp) throws IOException {
		FTPFile[] files;
		ftpClient.setDataTimeout(TIMEOUT_FOR_FILE_LIST);
		getLogger().debug("Searching for files starting with: " + prefix + " and ending with: " + suffix + " with minimum timestamp: " + minimumTimestamp);
		files = ftpClient.listFiles();
		List<FTPFile> selected = new ArrayList<FTPFile>();
		
		// The 0 is never compared: when minimumTimestamp is null the condition below
		// short-circuits before using it.
		long minimumTime = minimumTimestamp == null ? 0 : minimumTimestamp.getTime();
		
		if(files != null) {
			for(FTPFile file : files) {
				// The age test is inclusive: with a minimum of 12:00:00.000, a file stamped
				// exactly then is kept and one at 11:59 is dropped.
				if(
					((prefix == null || prefix.length() == 0) || file.getName().startsWith(prefix)) && 
					((suffix == null || suffix.length() == 0) || file.getName().endsWith(suffix)) && 
					( minimumTimestamp == null || file.getTimestamp().getTimeInMillis() >= minimumTime )) {
					selected.add(file);
				}
				else {
					if(getLogger().isDebugEnabled()) {
						getLogger().debug("Ignored file: " + file + " in FTP file list");
					}
				}
			}
		}
		return selected;
	}
	
	/**
	 * Like the single-prefix overload, but filters one listing once per prefix into a map keyed by
	 * prefix.
	 */
	private static Map<String, List<FTPFile>> getFiles(
			org.apache.commons.net.ftp.FTPClient ftpClient, Collection<String> prefixes, String suffix, Date minimumTimestamp) throws IOException {
		FTPFile[] files;
		ftpClient.setDataTimeout(TIMEOUT_FOR_FILE_LIST);
		getLogger().debug("Searching for files starting with: " + prefixes + " and ending with: " + suffix + " with minimum timestamp: " + minimumTimestamp);
		files = ftpClient.listFiles();
		Map<String, List<FTPFile>> map = new HashMap<String, List<FTPFile>>();
		
		long minimumTime = minimumTimestamp == null ? 0 : minimumTimestamp.getTime();
		
		// A null listing returns an empty map with no keys at all, not an empty list per prefix.
		if(files != null) {
			for(String prefix : prefixes) {
				List<FTPFile> selected = new ArrayList<FTPFile>();
				// Every prefix gets a list, even an empty one; a file can appear under several
				// prefixes, e.g. "ABC1.txt" under both "AB" and "ABC".
				map.put(prefix, selected);
				for(FTPFile file : files) {
					if(
						((prefix == null || prefix.length() == 0) || file.getName().startsWith(prefix)) && 
						((suffix == null || suffix.length() == 0) || file.getName().endsWith(suffix)) && 
						( minimumTimestamp == null || file.getTimestamp().getTimeInMillis() >= minimumTime )) {
						selected.add(file);
					}
					else {
						if(getLogger().isDebugEnabled()) {
							getLogger().debug("Ignored file: " + file + " in FTP file list");
						}
					}
				}
			}
		}
		return map;
	}

	/**
	 * Same filtering as the map overload, but collects bare names into one list.
	 */
	private static List<String> getFileNamesList(
			org.apache.commons.net.ftp.FTPClient ftpClient, Collection<String> prefixes, String suffix, Date minimumTimestamp) throws IOException {
		FTPFile[] files;
		ftpClient.setDataTimeout(TIMEOUT_FOR_FILE_LIST);
		getLogger().debug("Searching for files starting with: " + prefixes + " and ending with: " + suffix + " with minimum timestamp: " + minimumTimestamp);
		files = ftpClient.listFiles();
		List<String> selected = new ArrayList<String>();
		
		long minimumTime = minimumTimestamp == null ? 0 : minimumTimestamp.getTime();
		
		if(files != null) {
			// Results are ordered by prefix, then by listing order; a file matching two prefixes
			// is added twice.
			for(String prefix : prefixes) {
				for(FTPFile file : files) {
					if(
						((prefix == null || prefix.length() == 0) || file.getName().startsWith(prefix)) && 
						((suffix == null || suffix.length() == 0) || file.getName().endsWith(suffix)) && 
						( minimumTimestamp == null || file.getTimestamp().getTimeInMillis() >= minimumTime )) {
						selected.add(file.getName());
					}
					else {
						if(getLogger().isDebugEnabled()) {
							getLogger().debug("Ignored file: " + file + " in FTP file list");
						}
					}
				}
			}
		}
		return selected;
	}

	/**
	 * Lista unicamente archivos, ignora directorios  <br>
	 *<br>
	 * NOTAS: 
	 *<br>
	 * A PESAR DEL NOMBRE, INTERNAMENTE ESTO SE EJECUTA CON APACHE. <br>
	 *	
	 */
	protected static final List<String> listFilesUsingSunFTPClient(String pFtpHost,String pFtpUser,String pFtpPassword,String pFtpDirectory,String suffix) {
		// No timeouts are set on this client, so the library defaults apply throughout.
		org.apache.commons.net.ftp.FTPClient ftpClient = new org.apache.commons.net.ftp.FTPClient();
		try {
			Log logger = LogFactory.getLog(FTPClient.class);
			ftpClient.connect(pFtpHost);
			ftpClient.login(pFtpUser,pFtpPassword);
			ftpClient.enterLocalPassiveMode();

			// The change command is always sent, "/" included; a refusal raises the reply text.
			if (!ftpClient.changeWorkingDirectory(pFtpDirectory)) {
				throw new IOException(ftpClient.getReplyString());
			}
			FTPFile[]  ftpFiles = ftpClient.listFiles();

			List<String> files = new ArrayList<String>();

			for (FTPFile ftpFile : ftpFiles) {
				String filename = ftpFile.getName();
				// Directories are skipped here, unlike the NLST-based methods, which return every
				// name the server sends.
				if (!ftpFile.isDirectory()) {
					if(suffix == null || filename.endsWith(suffix)) {
						files.add(filename);
					}
					else {
						if(logger.isDebugEnabled()) {
							logger.debug("Ignored file: \"" + filename + "\" in FTP file list");
						}
					}
				} 
				else {
					if (logger.isDebugEnabled()) {
						logger.debug("Ignored directory: \"" + filename + "\" in FTP file list");
					}
				}
			}
			// Disconnecting here leaves close in the finally block nothing to disconnect.
			ftpClient.disconnect();
			return files;
		}
		catch (IOException ioe) {
			getLogger().error("UNABLE TO READ FILES ON FTP:"+pFtpUser+"@"+pFtpHost+":"+pFtpDirectory);
			getLogger().error(ioe.getMessage(), ioe);
			// null signals failure, so callers must tell it apart from an empty list.
			return null;
		} finally {
			close(null, null, ftpClient);
		}

	}

}
