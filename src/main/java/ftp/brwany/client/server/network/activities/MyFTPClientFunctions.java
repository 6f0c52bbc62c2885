/*
 * Drives one Apache Commons Net FTPClient, held in a public field, to connect, disconnect, move
 * between directories, list, create, remove, rename and download remote entries. Most methods log
 * exceptions and turn them into false or null instead of throwing. downloadDirectory opens a
 * session on the shared client, lists a remote path and walks it recursively, creating local
 * folders along the way. It hands each plain file to DownloadFileTask, which downloads it in the
 * background through downloadFile on a fresh FTPClient. The single-command methods act on whatever
 * connection and working directory the client currently has, so callers connect first.
 */
package ftp.brwany.client.server.network.activities;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Holds no connection of its own; it drives the FTPClient given to its constructor, so instances
 * built on one client share its session and working directory.
 */
public class MyFTPClientFunctions {
    private static final String TAG = "MyFTPClientFunctions";
    /**
     * Public and replaceable by callers; each method reads it at call time, so it must be non-null
     * before any call.
     */
    public FTPClient mFTPClient = null;

    public MyFTPClientFunctions(FTPClient ftpClient) {
        this.mFTPClient = ftpClient;
    }

    /**
     * destfile is created or truncated before the transfer starts, so a failed retrieve can leave
     * an empty or partial local file; the finally block closes and flushes the buffered stream
     * even when retrieveFile throws.
     */
    public boolean download(String srcfile, File destfile) throws IOException {
        final OutputStream output = new BufferedOutputStream(new FileOutputStream(destfile));
        try {
            return mFTPClient.retrieveFile(srcfile, output);
        } finally {
            output.close();
        }
    }

    /**
     * Login is tried only when the reply after connect is a 2xx positive completion; otherwise the
     * method falls through to false. Binary and passive modes are set whatever the login result,
     * and only that result is returned.
     */
    public boolean ftpConnect(String host, String username, String password, int port) {
        try {
            mFTPClient.connect(host, port);
            if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
                boolean status = mFTPClient.login(username, password);
                mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                mFTPClient.enterLocalPassiveMode();
                return status;
            }
        } catch (Exception e) {
            Log.d(TAG, "Error: could not connect to host " + host);
        }
        return false;
    }

    /**
     * Logs out before dropping the socket; an exception from either step is logged and reported as
     * false.
     */
    public boolean ftpDisconnect() {
        try {
            mFTPClient.logout();
            mFTPClient.disconnect();
            return true;
        } catch (Exception e) {
            Log.d(TAG, "Error occurred while disconnecting from ftp server.");
        }
        return false;
    }

    /**
     * A null result means the working directory could not be read.
     */
    public String ftpGetCurrentWorkingDirectory() {
        try {
            return mFTPClient.printWorkingDirectory();
        } catch (Exception e) {
            Log.d(TAG, "Error: could not get current working directory.");
        }
        return null;
    }

    /**
     * The boolean is the server's answer to the change-directory command; downloadDirectory treats
     * false as meaning the path is a file.
     */
    public boolean ftpChangeDirectory(String directory_path) {
        try {
            return mFTPClient.changeWorkingDirectory(directory_path);
        } catch (Exception e) {
            Log.d(TAG, "Error: could not change directory to " + directory_path);
        }
        return false;
    }

    /**
     * The directory scan and the first listing only write debug logs and do not shape the result;
     * an IOException from that first listing reaches the caller, while one from the main listing
     * is caught.
     */
    public String[] ftpPrintFilesList(String dir_path) throws IOException {
        String theFolderToGo = null;
        try {
            FTPFile[] subFiles = mFTPClient.listDirectories();
            for (int i = 0; i < subFiles.length; i++) {
                theFolderToGo = subFiles[0].getName();
                Log.d("CONNECT", "Directories in the ftp server are " + subFiles[i].getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        FTPFile[] f = mFTPClient.listFiles(theFolderToGo);
        for (int i = 0; i < f.length; i++) {
            Log.d("CONNECT", "File i need is  " + f[i].getName());
        }

        String data[] = null;
        try {
            // Each entry joins kind, name, timestamp and the requested path with '|'; e.g. file
            // a.txt under /docs becomes "File :: a.txt|<time>|/docs". An exception midway returns
            // the partly filled array with null slots, and one before allocation returns null.
            FTPFile[] ftpFiles = mFTPClient.listFiles(dir_path);
            int length = ftpFiles.length;
            data = new String[length];
            for (int i = 0; i < length; i++) {
                String name = ftpFiles[i].getName();
                // Date.toString renders the time in the device's default time zone.
                String timestamp = ftpFiles[i].getTimestamp().getTime().toString();
                if (ftpFiles[i].isFile()) {
                    data[i] = "File :: " + name + "|" + timestamp + "|" + dir_path;
                } else {
                    data[i] = "Directory :: " + name + "|" + timestamp + "|" + dir_path;
                    Log.d(TAG, "ftpPrintFilesList: " + mFTPClient.printWorkingDirectory());
                }
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * As with the wrappers below, the server's reply becomes the boolean and any exception becomes
     * false; relative paths resolve against the client's current working directory.
     */
    public boolean ftpMakeDirectory(String new_dir_path) {
        try {
            return mFTPClient.makeDirectory(new_dir_path);
        } catch (Exception e) {
            Log.d(TAG, "Error: could not create new directory named " + new_dir_path);
        }
        return false;
    }

    public boolean ftpRemoveDirectory(String dir_path) {
        try {
            return mFTPClient.removeDirectory(dir_path);

        } catch (Exception e) {
            Log.d(TAG, "Error: could not remove directory named " + dir_path);
        }
        return false;
    }

    /**
     * Prints a stack trace instead of the tagged log line its neighbours use.
     */
    public boolean ftpRemoveFile(String filePath) {
        try {
            return mFTPClient.deleteFile(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean ftpRenameFile(String from, String to) {
        try {
            return mFTPClient.rename(from, to);
        } catch (Exception e) {
            Log.d(TAG, "Could not rename file: " + from + " to: " + to);
        }
        return false;
    }

    /**
     * To download single files
     */
    public boolean downloadFile(String sourceFile,
                                String destinationFile,
                                String ftpServer,
                                int ftpPort,
                                String ftpUserName,
                                String ftpPassword) {
        // The local parent folder is made only when its path holds no dot and does not exist yet;
        // e.g. /sdcard/ftp/a.txt creates /sdcard/ftp, but /sdcard/my.dir/a.txt creates nothing.
        if (destinationFile != null && !destinationFile.isEmpty()) {
            String destinationParent = new File(destinationFile).getParent();
            File destinationFileFolder = new File(destinationParent);
            if (!destinationParent.contains(".") && !destinationFileFolder.exists()) {
                destinationFileFolder.mkdirs();
            }
        }
        boolean success = false;
        try {
            // Reply codes of connect and login are not inspected; a refused session shows up as a
            // failing stream read and lands in the catch, returning false.
            mFTPClient.connect(String.valueOf(ftpServer), ftpPort);
            mFTPClient.login(ftpUserName, ftpPassword);
            mFTPClient.enterLocalPassiveMode();
            mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
            OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
            InputStream inputStream = mFTPClient.retrieveFileStream(sourceFile);
            byte[] bytesArray = new byte[4096];
            int bytesRead;
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            while ((bytesRead = inputStream.read(bytesArray)) != -1) {
                outputStream.write(bytesArray, 0, bytesRead);
            }
            // Reads the server's final transfer reply, so success reflects the server's verdict
            // rather than only the bytes received.
            success = mFTPClient.completePendingCommand();
            if (success) {
                Log.d("FTPDownload", "File #2 has been downloaded successfully.");
            }
            outputStream.close();
            inputStream.close();
            return success;
        } catch (Exception e) {
            Log.d("FTPDownload", "download failed");
        }
        return success;
    }

    /***
     * To download files with a directory
     *
     * @param sourceDirectory The full path the source directory from which we download
     * @param destinationDir  The full path the destination to place our items
     */
    public void downloadDirectory(String sourceDirectory,
                                  String destinationDir,
                                  String ftpServer,
                                  int ftpPort,
                                  String ftpUserName,
                                  String ftpPassword) {
        // If connecting or listing throws, ftpFiles stays null and isFile false, so the loop is
        // skipped while the local destination folder is still created.
        FTPFile[] ftpFiles = null;
        boolean isFile = false;

        try {
            // the connection of a previous call is closed before this one is opened
            if (mFTPClient.isConnected()) {
                mFTPClient.disconnect();
            }
            mFTPClient.connect(String.valueOf(ftpServer), ftpPort);
            mFTPClient.login(ftpUserName, ftpPassword);
            mFTPClient.enterLocalPassiveMode();
            mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpFiles = mFTPClient.listFiles(sourceDirectory);
            // a folder can be made the working directory, a file can't
            isFile = !ftpChangeDirectory(sourceDirectory);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A local folder is made only when the source proved to be a directory.
        if (destinationDir != null && !destinationDir.isEmpty()) {
            File destinationDirFile = new File(destinationDir);
            if (!isFile && !destinationDirFile.exists()) {
                destinationDirFile.mkdirs();
            }
        }

        if (ftpFiles != null && ftpFiles.length > 0) {
            int size = ftpFiles.length;
            for (int i = 0; i < size; i++) {
                FTPFile aFile = ftpFiles[i];
                String aFileName = aFile.getName();
                if (!aFileName.equals(".") && !aFileName.equals("..")) {
                    // For a file source each listed entry maps to the given source and destination
                    // paths; for folder /pub with entry b they become /pub/b and destinationDir/b.
                    String theSourceFile = isFile ?
                            sourceDirectory : sourceDirectory + File.separator + aFileName;
                    String theDestinationFile = isFile ?
                            destinationDir : destinationDir + File.separator + aFileName;

                    // Check if the file is a directory
                    if (aFile.isDirectory()) {
                        File newDirectory = new File(theDestinationFile);
                        // mkdirs also returns false for a folder that already exists, so the
                        // failure message appears in that case too.
                        boolean directoryCreated = newDirectory.mkdirs();
                        if (directoryCreated) {
                            Log.d("FTPDownload", "CREATED the directory: " + theDestinationFile);
                        } else {
                            Log.d("FTPDownload", "COULD NOT create the directory: " + theDestinationFile);
                        }

                        // An empty remote folder is created locally but not descended into.
                        FTPFile[] dirFiles = null;
                        try {
                            dirFiles = mFTPClient.listFiles(theSourceFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // The recursive call disconnects and reconnects the shared client and
                        // moves its working directory into the subfolder, while the loop here
                        // keeps using the listing it already holds.
                        if (dirFiles != null && dirFiles.length > 0) {
                            // Recursively call the method
                            downloadDirectory(theSourceFile,
                                    theDestinationFile,
                                    ftpServer,
                                    ftpPort,
                                    ftpUserName,
                                    ftpPassword);
                        }
                    } else {
                        // Download the file
                        new DownloadFileTask().execute(
                                theSourceFile,
                                theDestinationFile,
                                ftpServer,
                                String.valueOf(ftpPort),
                                ftpUserName,
                                ftpPassword);
                    }
                }
            }
        }
    }

    /**
     * Runs off the calling thread; params arrive as source, destination, server, port as text,
     * user name and password, in the order downloadDirectory passes them.
     */
    class DownloadFileTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            // each file has a connection of its own, as the folder's keeps listing meanwhile
            MyFTPClientFunctions fileClient = new MyFTPClientFunctions(new FTPClient());
            // downloadFile connects and logs in on the new client itself, so no ftpConnect is
            // needed first.
            if (fileClient.downloadFile(params[0], params[1], params[2], Integer.parseInt(params[3]), params[4], params[5])) {
                Log.d("FTPDownload", "DOWNLOADED the file: " + params[0]);
            } else {
                Log.d("FTPDownload", "COULD NOT download the file: " + params[0]);
            }
            // The per-file session is closed whether the download succeeded or not.
            fileClient.ftpDisconnect();
            return null;
        }
    }
}
