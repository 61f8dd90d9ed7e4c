package Main.Classes.Network;

import java.io.IOException;

/**
 * File transfer with a remote server (see FtpController).
 */
public interface iNetController {
	public boolean RecognizeDate(int ID);

	public boolean isConnected();

	public void connectToServer() throws IOException;

	/**
	 * Moves the files from the server into the local folder.
	 * @return count of files fetched
	 */
	public int download(String[] files, String localPathToDownload, String remotePathToDownload) throws Exception;

	public boolean upload(String fullFileName, String remoteUploadDirectory) throws Exception;

	public void disconnectFromServer() throws IOException;

	/**
	 * @return names of the files in the remote folder
	 */
	public String[] getRemoteDirectoryContent(String remoteDirectory) throws Exception;
}
