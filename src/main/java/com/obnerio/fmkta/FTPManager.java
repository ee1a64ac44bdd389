/*
 * Wraps one Apache Commons Net FTPClient to connect and log in, create remote directories, list
 * names by prefix, upload, download with resume, delete and disconnect. Every method works through
 * the single client made in the constructor, so connect must succeed before the others are useful.
 * Six of the eight public methods are synchronized, which serializes their use of the shared
 * control connection. Uploads remove any existing remote file and stream the local file from
 * offset zero. Downloads resume by appending from the local file's length unless it is already as
 * large as the remote one.
 */
package com.obnerio.fmkta;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTPManager {
    /**
     * Created once and reused across every connect and disconnect cycle.
     */
    FTPClient ftpClient;
    public FTPManager(){
        ftpClient = new FTPClient();
    }

    /**
     * 連接到伺服器上
     * @param ip 伺服器端IP
     * @param user 登入使用者
     * @param pwd 登入密碼
     * @return 連接是否成功
     * @throws Exception
     */
    public synchronized boolean connect(String ip, String user, String pwd) throws Exception {
        boolean b = false;
        // Drops any earlier session first, so calling connect again reuses the same client for a
        // new login.
        if (ftpClient.isConnected()) {
            ftpClient.disconnect();
        }
        ftpClient.setDataTimeout(10 * 1000);// 设置传输超时时间10s
        ftpClient.setControlEncoding("utf-8");// 设置文件编码
        ftpClient.connect(ip);// 连接ftp
        // The greeting reply and the login must both succeed; a failed login returns false but
        // leaves the control connection open.
        if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())// 返回一個肯定的完成回覆表示程序執行成功或者在程序執行完成之前繼續執行。
                && ftpClient.login(user, pwd)) {
            b = true;
            Log.i("ftp", "ftp連線成功");
        }
        return b;
    }

    /**
     * 逐级创建远程服务器目录
     *
     * @param remote
     *            远程服务器文件绝对路径
     * @return 目录创建是否成功
     * @throws Exception
     */
    public boolean createDirectory(String remote) throws Exception {
        boolean success = false;
        // Keeps the text up to and including the last slash, so the final segment counts as a file
        // name: "/a/b/f.txt" gives "/a/b/".
        String directory = remote.substring(0, remote.lastIndexOf("/") + 1);
        int start = 0;
        int end = 0;
        if (directory.startsWith("/")) {
            start = 1;
        }
        end = directory.indexOf("/", start);
        // 路径中没有需要创建的目录
        if (end == -1) {
            return success;
        }
        // Walks one segment at a time, each relative to the directory entered before. For
        // "/a/b/f.txt" it takes "a" (1 to 2), then "b" (3 to 4), then stops at end -1. Slicing
        // remote works because directory is its prefix.
        while (true) {
            String subDirectory = remote.substring(start, end);
            if (!ftpClient.changeWorkingDirectory(subDirectory)) {
                ftpClient.makeDirectory(subDirectory);
                ftpClient.changeWorkingDirectory(subDirectory);
                // True only when at least one segment had to be made. If every segment already
                // exists, the result is false, with the working directory left at the deepest one.
                success = true;
            }
            start = end + 1;
            end = directory.indexOf("/", start);
            // 检查所有目录是否创建完毕
            if (end == -1) {
                break;
            }
        }
        return success;
    }

    /**
     * 上傳文件
     *
     * @param localPath
     *            本地檔案名稱，帶路徑
     * @param filename
     *            上傳後的檔案名稱
     * @throws Exception
     */
    public synchronized boolean uploadFile(String localPath, String filename)
            throws Exception {
        // An empty server path makes the file name relative to the current working directory.
        return uploadFile(localPath, "", filename);
    }


    public synchronized List<String> getFiles(String prefixKeyword, String pathName) throws Exception{
        FTPFile[] allFileAry = ftpClient.listFiles(pathName);
        // A null listing yields null, not an empty list.
        if(allFileAry == null) return null;
        List<String> matchFileNameList = new ArrayList<String>();
        for(int i = 0; i < allFileAry.length; ++i){
            final String fileName = allFileAry[i].getName();
            // The match is a case-sensitive prefix test, so an empty prefix matches every name.
            if(fileName.startsWith(prefixKeyword)){
                matchFileNameList.add(fileName);
                Log.d("FTP", fileName + " MATCH!!!!");
            }
        }
        return matchFileNameList;
    }

    /**
     * 上傳文件
     *
     * @param localFileFullName
     *            本地檔案名稱，帶路徑
     * @param serverPath
     *            上傳後的伺服器端檔案存放路徑
     * @param filename
     *            上傳後的檔案名稱
     * @throws Exception
     */
    public synchronized boolean uploadFile(String localFileFullName, String serverPath, String filename)
            throws Exception {
        boolean flag = false;
        File file = new File(localFileFullName);
        if (!file.exists()) {
            Log.d("ftp", "本地檔案不存在");
            return flag;
        }
        String remoteFileFullName = "";
        if (serverPath.isEmpty()) {
            remoteFileFullName = filename;
        } else {
            remoteFileFullName = serverPath + "/" + filename;
        }
        Log.d("ftp", "本地檔案存在，名稱為：" + file.getName());
        Log.d("ftp", "伺服器檔案存放路徑：" + serverPath + "/" + filename);
        // Stays 0, so the restart offset and the seek both start at the beginning and the whole
        // file is sent.
        long serverSize = 0;
        FTPFile[] fs = ftpClient.listFiles(remoteFileFullName);
        if (fs.length == 0) {
            Log.d("ftp", "伺服器檔案不存在");
        } else {
            // If the delete fails, the upload still proceeds and appends to the existing remote
            // file.
            if (ftpClient.deleteFile(remoteFileFullName)) {
                Log.d("ftp", "伺服器檔案存在,刪除檔案,開始重新上傳");
            }
        }
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        // Passive mode makes the client open the data connection to the server.
        ftpClient.enterLocalPassiveMode();
        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);// 设置文件类型（二进制）为binary
        ftpClient.setRestartOffset(serverSize);
        raf.seek(serverSize);
        OutputStream output = ftpClient.appendFileStream(remoteFileFullName);
        byte[] b = new byte[1024];
        int length = 0;
        try {
            while ((length = raf.read(b)) != -1) {
                output.write(b, 0, length);
            }
            output.flush();
        } finally {
            if (output != null) {
                output.close();
            }
            raf.close();
        }
        // Reads the server's final reply for the transfer. It must follow closing the stream.
        if (ftpClient.completePendingCommand()) {
            Log.d("ftp", "檔案上傳成功");
            flag = true;
        } else {
            Log.d("ftp", "檔案上傳失敗");
        }
        return flag;
    }

    /**
     * 从FTP服务器上下载文件,支持断点续传
     *
     * @param local
     *            本地文件名称，绝对路径
     * @param remote
     *            远程文件路径，使用/home/directory1/subdirectory/file.ext
     *            按照Linux上的路径指定方式
     * @return 从FTP服务器上下载文件是否成功
     * @throws Exception
     */
    public synchronized boolean downloadFile(String local, String remote)
            throws Exception {
        boolean flag = false;
        FTPFile[] files = ftpClient.listFiles(remote);
        if (files.length == 0) {
            System.out.println("伺服器檔案不存在");
            return flag;
        }
        // Uses the size of the first listed entry as the remote length.
        long serverSize = files[0].getSize(); // 远程文件
        File localFile = new File(local);// 本地文件
        long localSize = 0;
        if (localFile.exists()) {
            localSize = localFile.length();
            // Remote 5000 and local 2000 resumes at offset 2000 and appends bytes 2000 to 4999. A
            // local file of 6000 is deleted and fetched again from offset 0.
            if (localSize >= serverSize) {
                System.out.println("檔案已存在了");
                localFile.delete();
                localSize = 0;
                System.out.println("本地檔案存在，刪除成功，開始重新下載");
            }
        }
        // Active mode makes the server connect back to the client for data.
        ftpClient.enterLocalActiveMode();
        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);// 设置文件类型（二进制）为binary
        // Opened in append mode so resumed bytes follow what is already on disk.
        OutputStream out = new FileOutputStream(localFile, true);
        // Must be set before the retrieve so that the server applies it to that transfer.
        ftpClient.setRestartOffset(localSize);
        InputStream input = ftpClient.retrieveFileStream(remote);
        byte[] b = new byte[1024];
        int length = 0;
        try {
            while ((length = input.read(b)) != -1) {
                out.write(b, 0, length);
            }
            out.flush();
        } finally {
            out.close();
            if (input != null) {
                input.close();
            }
        }
        // 此方法一定要调用，否则server端返回450错误代码， 导致回覆FTP读档阻塞
        if (ftpClient.completePendingCommand()) {
            System.out.println("檔案下載成功");
            flag = true;
        } else {
            System.out.println("檔案下載失敗");
        }
        return flag;
    }

    /**
     * 删除FTP上指定目录下的指定档案
     * @param fileName 进行删除档案名称，需要完整路径名称
     * @throws Exception
     */
    public synchronized boolean deleteFile(String fileName) throws Exception{
        boolean flag = false;
        // A refused delete returns false instead of throwing.
        if(ftpClient.deleteFile(fileName)){
            flag = true;
            Log.d("ftp","刪除成功");
        }else{
            flag = false;
        }
        return flag;
    }

    /**
     * 关闭FTP连接
     * @throws Exception
     */
    public void closeFTP() throws Exception{
        // Not synchronized. It disconnects only an open connection, so a second call does nothing.
        if(ftpClient.isConnected()){
            ftpClient.disconnect();
        }
    }
}
