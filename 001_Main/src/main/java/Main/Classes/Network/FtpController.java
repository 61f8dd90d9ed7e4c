/*
 * Moves files between a local directory and an FTP server through Apache Commons Net, as a plugin
 * whose settings come from the ftp section of the parameters file. Start reads host, port, user
 * and pass, and it marks the controller initialized only when all four are present. Every other
 * operation checks that flag first; when it is off, the operation logs the same warning and
 * returns early. connectToServer must run before download, upload or getRemoteDirectoryContent,
 * because those use the shared FTPClient without connecting. Those three serialize on one lock,
 * while connect and disconnect do not take it.
 */
package Main.Classes.Network;

import Main.Classes.BasePlugin;
import Main.Interfaces.iPluginHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

public class FtpController extends BasePlugin implements iNetController {
    private static final Logger Log4 = Logger.getLogger(FtpController.class);
    /**
     * Held by download, upload and getRemoteDirectoryContent so only one transfer or listing uses
     * the single FTPClient at a time; each releases it in its finally block.
     */
    private ReentrantLock MainLock = new ReentrantLock();
    private String szhost = null;
    private String szuser = null;
    private String szpass = null;
    private String szport = null;
    /**
     * Set true by Start only when all four settings were found, so any call made before Start
     * takes the not-initialized path.
     */
    private boolean isInitialized = false;
    /**
     * Built by Start and reused both as the warning text and as the IOException message when the
     * controller is used without settings.
     */
    private String notInitializedMessage = "";

    /**
     * Created lazily by connectToServer and kept for later reconnects.
     */
    private FTPClient ftp = null;

    public FtpController() {
    }

    @Override
    public void Start(iPluginHolder ph) throws Exception {
        super.Start(ph);

        // A missing key yields null, the default passed here, which the check below treats as
        // unset.
        szhost = getParam().getKeyValue("ftp", "host", null);
        szport = getParam().getKeyValue("ftp", "port", null);
        szuser = getParam().getKeyValue("ftp", "user", null);
        szpass = getParam().getKeyValue("ftp", "pass", null);

        notInitializedMessage = String.format(
                "FTP parameters are not set in parameters file. Module will be switched off. \n\r" +
                        "To switched on module set the follow parameters: \n\r" +
                        "%s.%s, %s.%s, %s.%s, %s.%s.",
                "ftp",
                "host",
                "ftp",
                "port",
                "ftp",
                "user",
                "ftp",
                "pass"
        );

        if ((szhost == null) ||
                (szuser == null) ||
                (szpass == null) ||
                (szport == null)
        ) {
            Log4.warn(notInitializedMessage);
            isInitialized = false;
            return;
        }

        isInitialized = true;
    }

    @Override
    public boolean RecognizeDate(int ID){
        // Only the value 0 is recognized; every other ID yields false.
        if(ID == 0){
            return true;
        }
        return false;
    }

    @Override
    public int getPriority() {
        return 60;
    }

    @Override
    public String getShortName() {
        return "FtpController";
    }

    @Override
    public boolean isConnected() {
        if (ftp != null && ftp.isConnected()){
            return true;
        }
        else{
            return false;
        }
    }

    @Override
    public void connectToServer() throws IOException {
        try {
            // Unset parameters are reported as a failed connection, so callers see an exception
            // rather than a silent no-op.
            if (! isInitialized){
                throw new IOException(notInitializedMessage);
            }

            if (ftp == null) {
                ftp = new FTPClient();
            }

            // A live connection is kept as is, so repeated calls do not log in again.
            if (isConnected()){
                return;
            }

            // The port is parsed only here; a non-numeric value raises NumberFormatException,
            // which is not an IOException and so leaves without passing through the catch below.
            ftp.connect(szhost, Integer.parseInt(szport));
            Log4.info("Connected to " + szhost + ".");
            // The socket can open while the server still rejects the session, so the greeting
            // reply code is checked before logging in.
            int reply = ftp.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftp.disconnect();
                throw new IOException("Ftp refused connection");
            }
            if (!ftp.login(szuser, szpass)) {
                ftp.disconnect();
                throw new IOException("Login or password not accepted");
            }
            // Binary mode keeps file bytes unchanged in both directions.
            if (!ftp.setFileType(FTP.BINARY_FILE_TYPE)) {
                ftp.disconnect();
                throw new IOException("Binary transfer type not accepted");
            }

        } catch (IOException e) {
            // Any failure above, including the explicit ones, leaves the client disconnected so
            // the next call starts a fresh connection; the exception is rethrown carrying only its
            // message.
            if (ftp != null && ftp.isConnected()) {
                try {
                    ftp.disconnect();
                } catch (IOException f) {
                    // do nothing
                }
            }
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public int download(String[] files, String localPathToDownload, String remotePathToDownload) throws Exception {
        // The lock is taken before the try so the unlock in finally always pairs with it.
        MainLock.lock();
        int countDownloaded = 0;
        try {
            if (! isInitialized){
                Log4.warn(notInitializedMessage);
                return countDownloaded;
            }
            // Each file is handled on its own: a failure is logged and the loop moves on, so the
            // result counts only files fully moved. With three names where one already exists
            // locally, two are moved and 2 is returned.
            for (String fileName : files) {
                try {
                    String fullRemoteFileName = remotePathToDownload + "/" + fileName;
                    String fullLocalFileName  = localPathToDownload  + "/" + fileName;
                    File copyFile = new File(fullLocalFileName);

                    // An existing local file is never overwritten; that name is skipped.
                    if (copyFile.exists()) {
                        throw new Exception(String.format("File %s already exists.", fullLocalFileName));
                    }

                    OutputStream output = new FileOutputStream(fullLocalFileName);
                    Log4.debug("Try download remote file " + fullRemoteFileName + " to " + fullLocalFileName);

                    boolean wasDownloaded;
                    try {
                        // A thrown transfer error closes and removes the partial local file before
                        // the per-file catch logs it.
                        wasDownloaded = ftp.retrieveFile(fullRemoteFileName, output);
                    } catch (IOException e) {
                        output.close();
                        copyFile.delete();
                        throw e;
                    }

                    if (!wasDownloaded){
                        // No empty local file is left, so the next call fetches the file again.
                        output.close();
                        copyFile.delete();
                        throw new Exception("Error retrieving file " +
                                "\"" + fullRemoteFileName + "\" " +
                                "to local path " +
                                "\"" + localPathToDownload + "\"");
                    }

                    output.close();
                    // The remote file is removed only after the local copy is closed, which turns
                    // the copy into a move.
                    boolean wasDeleted = ftp.deleteFile(fullRemoteFileName);

                    // If the remote delete fails, the local copy is removed too, so the file stays
                    // only on the server and a later call fetches it again.
                    if (!wasDeleted) {
                        copyFile.delete();
                        throw new Exception(String.format("File %s was not download. Reason: cannot delete this file from FTP server.", fullRemoteFileName));
                    }

                    countDownloaded++;
                }
                catch (FTPConnectionClosedException cce){
                    Log4.warn("FTP connection was closed, when download files", cce);
                }
                catch (Exception e) {
                    Log4.warn("FTP connection error", e);
                }
            }

            Log4.info("Downloaded " + countDownloaded + " files.");

            return countDownloaded;
        } catch (Exception e) {
            throw new Exception("Error when download content: " + e.getMessage());
        } finally {
            MainLock.unlock();
        }
    }

    @Override
    public boolean upload(String fullFileName, String remoteUploadDirectory) throws Exception {
        MainLock.lock();
        InputStream input = null;

        try{
            if (! isInitialized){
                Log4.warn(notInitializedMessage);
                return false;
            }

            // The remote name is the local file's last path segment under remoteUploadDirectory,
            // so /tmp/a.txt sent to out is stored as out/a.txt.
            input = new FileInputStream(fullFileName);
            String fileName = new File(fullFileName).getName();
            boolean wasUploaded = ftp.storeFile(remoteUploadDirectory + "/" + fileName, input);

            // A false result from storeFile is returned as false; exceptions, such as a missing
            // local file, are rethrown with a prefixed message.
            if (!wasUploaded){
                Log4.warn(String.format("Unable to upload file %s to ftp. Check ftp settings and file exitence.", fullFileName));
                return false;
            }

            return true;
        } catch (Exception e) {
            throw new Exception("Error when upload files: " + e.getMessage());
        } finally {
            // The stream is closed before the lock is released, on every path; on the early return
            // it is still null and skipped.
            if (input != null) {
                input.close();
            }

            MainLock.unlock();
        }
    }

    @Override
    public void disconnectFromServer() throws IOException {
        // This method does not take MainLock, so it can run while a transfer holds the lock.
        if (! isInitialized){
            Log4.warn(notInitializedMessage);
            return;
        }

        try {
            if (isConnected()) {
                ftp.disconnect();
                Log4.debug("Disconnected with " + szhost);
            }
        } catch (IOException e) {
            throw new IOException("Disconnect failed: " + e.getMessage());
        }
    }

    @Override
    public void Stop() {
        super.Stop();
        try {
            // A failed disconnect is logged rather than thrown so shutdown continues.
            disconnectFromServer();
        } catch (IOException e) {
            Log4.error("Error stopping FTP Controller",e);
        }
    }

    @Override
    public String[] getRemoteDirectoryContent(String remoteDirectory) throws Exception {
        MainLock.lock();
        String[] fileList = null;
        try {
            if (! isInitialized){
                Log4.warn(notInitializedMessage);
                return null;
            }
             // listNames may return null; in that case null is passed back to the caller after
             // logging zero files.
             fileList = ftp.listNames(remoteDirectory);


            int countFiles = 0;

            if (fileList != null){
                countFiles = fileList.length;
            }

            Log4.info(String.format("Found %d files in directory %s.", countFiles, remoteDirectory));

            if (countFiles != 0) {
                String result = "";
                for (String f : fileList) {
                    result += f + "; ";
                }
                Log4.debug("Downloaded files: " + result);
            }

            //filtering files list, we need only 'file.ext' instead of '/remote/directory/file.ext' or '\remote\directory\file.ext'
            if (fileList != null) {
                // lastIndexOf gives -1 when the separator is absent, so +1 keeps the whole string;
                // '/in/a.txt' becomes 'a.txt' and '\in\b.txt' becomes 'b.txt'.
                for (int i = 0; i < fileList.length; i++) {
                    fileList[i] = fileList[i].substring(fileList[i].lastIndexOf("/") + 1);
                    fileList[i] = fileList[i].substring(fileList[i].lastIndexOf("\\") + 1);
                }
            }

            return fileList;
        } catch (IOException e) {
            throw new IOException(e.getMessage());
        } finally {
            MainLock.unlock();
        }
    }
}
