/*
 * Applies an update delivered as ./Received/update.jar. After a five-second pause, CheckVer
 * compares the version.txt inside the jar with the one in the working folder. Only if the jar's
 * number is larger does ExtractAndInstallUpdates run: it writes each file entry under
 * ./Updates/<new version>/, copies the current file to ./Backup/<old version>/, then overwrites
 * the working copy. Both methods share static fields: the versions CheckVer sets become folder
 * names during extraction, and the jar stream and scratch buffers are reused. Afterward, on
 * Windows, it starts PCTerminal.cmd, and the process exits with status 1.
 */
package Tools.Updater.src;

import Main.Classes.Util.systemExit;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public class Updater
{
	static String szPathAndName = "./Received/update.jar";
	static String szVersionFile = "./version.txt";
	static String szUpdateFoder = "./Updates";
	static String szBackupFolder = "./Backup";

	/**
	 * Filled in by CheckVer and used by ExtractAndInstallUpdates as folder names, so CheckVer must
	 * run first.
	 */
	static String szUpdateVersion = null;
	static String szCurrentVersion = null;



	static FileLog Log = null;

	/**
	 * Scratch state shared by CheckVer and ExtractAndInstallUpdates; each method reassigns these
	 * before reading them.
	 */
	static String name = null;
	static JarInputStream isJarInputStream = null;
	static JarEntry entry = null;
	static byte theData[] = null;
	static File theFile = null;
	static DataInputStream fis = null;
	static OutputStream osOutFile = null;

	public static void main(String args[])
	{
		try
		{
			Log = new FileLog();
			Log.Write("Starting update...");
			Thread.sleep(5000);
			// The install result is not checked, so the launch below happens whether extraction
			// succeeded, failed or was skipped.
			if(CheckVer()) ExtractAndInstallUpdates();
			String os = System.getProperty("os.name");
			os = os.toUpperCase();
			Runtime rt = Runtime.getRuntime();
			if(os.contains("WINDOWS"))
			{
				Log.Write("OS is WIDNOWS");
				rt.exec("cmd /c start PCTerminal.cmd");
			}
			else if(os.contains("LINUX"))
			{
			}
		}
		catch(Exception ex)
		{
			systemExit.exit("Error while updating ", ex);
		}
		System.exit(1);
	}

	private static boolean ExtractAndInstallUpdates()
	{
		String szUpdateName = null;
		String szCurrentFolder = null;
		String szBackupName = null;
		String szFileName = null;
		// Starts at 2 MiB and grows on demand; one buffer is reused for every entry and cleared
		// before each.
		ByteBuffer m_ByteBuffer = ByteBuffer.allocate(2097152);
		try
		{
			isJarInputStream = new JarInputStream(new FileInputStream(new File(szPathAndName)));
			entry = isJarInputStream.getNextJarEntry();
			while(entry != null)
			{
				name = entry.getName();
				// Entries whose canonical path falls outside the working folder, such as a name
				// containing ../, are logged and skipped. Directory entries fail both conditions
				// and are skipped as well.
				if (!entry.isDirectory() && !isInsideFolder(".", name))
				{
					Log.Write("ExtractAndInstall: Skipping entry outside application folder " + name);
				}
				else if (!entry.isDirectory())
				{
					m_ByteBuffer.clear();
					// For name a/b/c.jar, lastIndexOf gives 3, so the prefix is a/b/ and the
					// folder becomes ./Updates/<update version>/a/b/. A top-level name gives -1,
					// so the prefix is empty.
					szUpdateName = szUpdateFoder + "/" + szUpdateVersion + "/" + name.substring(0, name.lastIndexOf("/") + 1);
					Log.Write("ExtractAndInstall: Creatin update folder" + szUpdateName);
					theFile = new File(szUpdateName);
					theFile.mkdirs();
					szBackupName = szBackupFolder + "/" + szCurrentVersion + "/" + name.substring(0, name.lastIndexOf("/") + 1);
					Log.Write("ExtractAndInstall: Creatin backup folder" + szBackupName);
					theFile = new File(szBackupName);
					theFile.mkdirs();
					// The part after the last slash, e.g. c.jar.
					szFileName = name.substring(name.lastIndexOf("/")+1, name.length());
					szCurrentFolder = "./" + name.substring(0, name.lastIndexOf("/") + 1);
					Log.Write("ExtractAndInstall: Creatin new or refresing folder" + szCurrentFolder);
					theFile = new File(szCurrentFolder);
					theFile.mkdirs();
					int nLen = 0;
					theData = new byte[4096];
					while ((nLen = isJarInputStream.read(theData)) != -1)
					{
						// When the next chunk doesn't fit, capacity doubles or grows to exactly
						// what's needed, whichever is larger. For example, a full 2097152-byte
						// buffer plus 4096 more bytes becomes 4194304.
						if (m_ByteBuffer.remaining() < nLen)
						{
							ByteBuffer biggerBuffer = ByteBuffer.allocate(Math.max(m_ByteBuffer.capacity() * 2, m_ByteBuffer.position() + nLen));
							// Flipping first copies only the bytes written so far into the larger
							// buffer.
							m_ByteBuffer.flip();
							biggerBuffer.put(m_ByteBuffer);
							m_ByteBuffer = biggerBuffer;
						}
						m_ByteBuffer.put(theData, 0, nLen);
					}
						// After the flip, the limit equals the entry's length, which bounds the
						// write from the backing array starting at offset 0.
						m_ByteBuffer.flip();
						String szExractPath = szUpdateName + szFileName;
						Log.Write("ExtractAndInstall: Extracting to... " + szExractPath);
						theFile = new File(szExractPath);
						osOutFile = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(theFile)));
						osOutFile.write(m_ByteBuffer.array(),0,m_ByteBuffer.limit());
						osOutFile.close();
						FileChannel sourceChannel = null;
						FileChannel destinationChannel = null;
						// Backs up the current working file. Any failure here, including a file
						// that doesn't yet exist in the working folder, is swallowed, so new files
						// still install.
						try
						{
							String szCopyTo = szBackupName + szFileName;
							String szCopyFrom = szCurrentFolder + szFileName;
							Log.Write("ExtractAndInstall: Backup from " + szCopyFrom + " to " + szCopyTo);
							File WhereToCopy = new File(szCopyTo);
							File WhatToCopy = new File(szCopyFrom);
							sourceChannel = new FileInputStream(WhatToCopy).getChannel();
							destinationChannel = new FileOutputStream(WhereToCopy).getChannel();
							sourceChannel.transferTo(0, sourceChannel.size(), destinationChannel);
						}
						catch(Exception ex)
						{
						}
						finally
						{
							closeChannel(sourceChannel);
							closeChannel(destinationChannel);
						}

						// With no catch, a failed overwrite propagates to the outer catch, which
						// logs it, stops processing the remaining entries and returns false.
						try
						{
							String szCopyTo = szCurrentFolder + szFileName;
							String szCopyFrom = szUpdateName + szFileName;
							Log.Write("ExtractAndInstall: Updating from " + szCopyFrom + " to " + szCopyTo);
							File WhereToCopy = new File(szCopyTo);
							File WhatToCopy = new File(szCopyFrom);
							sourceChannel = new FileInputStream(WhatToCopy).getChannel();
							destinationChannel = new FileOutputStream(WhereToCopy).getChannel();
							sourceChannel.transferTo(0, sourceChannel.size(), destinationChannel);
							sourceChannel.close();
							destinationChannel.close();
						}
						finally
						{
							// Closing an already closed channel has no effect, so the explicit
							// closes above and these calls can coexist.
							closeChannel(sourceChannel);
							closeChannel(destinationChannel);
						}
						name = "";
					}
					theData = null;
				// Skips any unread bytes of the current entry before moving to the next one.
				isJarInputStream.closeEntry();
				entry = isJarInputStream.getNextJarEntry();
			}
			return true;
		}
		catch(Exception ex)
		{
			Log.Write("ExtractAndInstall: Error Extracting Files ... " + ex.toString());
			return false;
		}
		finally
		{
			try
			{
				// Runs on success and on error, so the jar stream is always released here.
				if (isJarInputStream != null) isJarInputStream.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Close errors are ignored, so a failure on one channel does not stop the other from closing
	 * or replace an exception already in flight.
	 */
	private static void closeChannel(FileChannel channel)
	{
		if (channel == null) return;
		try
		{
			channel.close();
		}
		catch (IOException e)
		{
		}
	}

	private static boolean isInsideFolder(String base, String name) throws IOException
	{
		// The trailing separator keeps a sibling such as /app2 from matching a base of /app.
		String basePath = new File(base).getCanonicalPath() + File.separator;
		return new File(base, name).getCanonicalPath().startsWith(basePath);
	}

	private static boolean CheckVer()
	{
		byte [] array = new byte[512];
		try
		{
			isJarInputStream = new JarInputStream(new FileInputStream(szPathAndName));
			entry = isJarInputStream.getNextJarEntry();
			while(entry != null)
			{
				name = entry.getName();
				// Matches only a root-level version.txt, ignoring case. If none exists, the read
				// yields nothing, parsing fails, and CheckVer returns false.
				if(name.equalsIgnoreCase("version.txt"))
					break;
				entry = isJarInputStream.getNextJarEntry();
			}
			while (isJarInputStream.read(array) > 0);
			// trim removes the zero bytes left in the unused part of the 512-byte array, along
			// with whitespace and line breaks.
			szUpdateVersion = new String(array).trim();
			isJarInputStream.close();
			theFile = new File(szVersionFile);
			fis = new DataInputStream(new BufferedInputStream(new FileInputStream(theFile)));
			theData = new byte[(int)theFile.length()];
			fis.readFully(theData);
			fis.close();
			szCurrentVersion = new String(theData).trim();
			// Numbers compare as floats: 2.1 against 2.0 returns true, while equal values return
			// false.
			if(Float.parseFloat(szUpdateVersion) > Float.parseFloat(szCurrentVersion))
				return true;
			return false;
		}
		catch (Exception ex)
		{
			// Any exception, such as a missing local version.txt or non-numeric text, returns
			// false, so nothing gets installed.
			Log.Write("CechVer: Error processing version file " + ex.toString());
			return false;
		}
	}
}
