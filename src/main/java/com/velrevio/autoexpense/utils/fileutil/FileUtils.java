/*
 * Copies, moves and deletes files in the app's private storage. The static helpers work
 * synchronously on the calling thread: CopyFile is the byte copier that moveFile, CopyDir and
 * reNameDb build on, and it reports 0 or -1 instead of throwing. The single instance from
 * getInstance copies an asset on a background thread. It reports back through a Handler on the
 * main looper, which calls the FileOperateCallback given to setFileOperateCallback. isSuccess and
 * errorStr carry the outcome from copyAssetsToDst to the code that posts the message.
 */
package com.velrevio.autoexpense.utils.fileutil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    private static FileUtils instance;
    private Context context;
    /**
     * Written and read by the worker thread in copyAssetsToSD; overlapping copies on the one
     * instance share this flag and errorStr.
     */
    private volatile boolean isSuccess;
    private String errorStr;
    private FileOperateCallback callback;
    private static final int SUCCESS = 1;
    private static final int FAILED = 0;

    /**
     * The first caller's Context is kept for as long as the instance lives; later calls return
     * that instance and ignore their argument.
     */
    public static FileUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FileUtils(context);
        }
        return instance;
    }

    private FileUtils(Context context) {
        this.context = context;
    }

    /**
     * Moves the database files from the files directory to the databases directory
     * and removes the leftover zip file.
     */
    public static void reNameDb() {
        // Copies each database file and deletes the source only when its copy returned 0.
        File db = new File("/data/data/com.velrevio.autoexpense/files", "AutoExpense.sqlite");
        // The main file and its -journal, -shm and -wal side files are each handled separately, so
        // a missing side file skips only its own step, and a failed copy leaves that source in
        // place.
        File newDb = new File("/data/data/com.velrevio.autoexpense/databases", "AutoExpense.sqlite");
        if (db.exists()) {
            if (CopyFile(db.toString(), newDb.toString()) == 0) {
                db.delete();
            }
        }

        File db11 = new File("/data/data/com.velrevio.autoexpense/files", "AutoExpense.sqlite-journal");
        File newDb11 = new File("/data/data/com.velrevio.autoexpense/databases", "AutoExpense.sqlite-journal");
        if (db11.exists()) {
            if (CopyFile(db11.toString(), newDb11.toString()) == 0) {
                db11.delete();
            }
        }
        File db12 = new File("/data/data/com.velrevio.autoexpense/files", "AutoExpense.sqlite-shm");
        File newDb12 = new File("/data/data/com.velrevio.autoexpense/databases", "AutoExpense.sqlite-shm");
        if (db12.exists()) {
            if (CopyFile(db12.toString(), newDb12.toString()) == 0) {
                db12.delete();
            }
        }
        File db13 = new File("/data/data/com.velrevio.autoexpense/files", "AutoExpense.sqlite-wal");
        File newDb13 = new File("/data/data/com.velrevio.autoexpense/databases", "AutoExpense.sqlite-wal");
        if (db13.exists()) {
            if (CopyFile(db13.toString(), newDb13.toString()) == 0) {
                db13.delete();
            }
        }
        // The zip is deleted whether or not the copies above succeeded.
        File f = new File("/data/data/com.velrevio.autoexpense/files", "AutoExpense_Android.zip");
        if (f.exists()) {
            f.delete();
        }
    }

    public static void moveFile(String src, String dst) {
        File sFile = new File(src);
        File dFile = new File(dst);

        // A missing destination is created as an empty file, which CopyFile then overwrites.
        if (!dFile.exists()) {
            try {
                if (dFile.isDirectory()) {
                    dFile.mkdir();
                } else {
                    dFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // The source is deleted only when CopyFile succeeds.
        int copyResult = CopyFile(sFile.toString(), dFile.toString());
        if (copyResult == 0 && sFile.exists()) {
            sFile.delete();
        }
    }

    /**
     * Each call starts a new thread and returns at once; returning this lets the caller chain
     * setFileOperateCallback. The callback must be set before the message is handled, or the
     * result is dropped because the handler skips a null callback.
     */
    public FileUtils copyAssetsToSD(final String srcPath, final String sdPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                copyAssetsToDst(context, srcPath, sdPath);
                if (isSuccess) {
                    handler.obtainMessage(SUCCESS).sendToTarget();
                } else {
                    handler.obtainMessage(FAILED, errorStr).sendToTarget();
                }
            }
        }).start();
        return this;
    }

    /***
     * copy directory
     *
     * @param sour_path
     * @param des_path
     */
    public static void CopyDir(String sour_path, String des_path) throws IOException {

        // File.list gives bare names, so each one is joined back onto sour_path; directories
        // recurse and plain files go through CopyFile.
        String[] filelist = new File(sour_path).list();
        if (!new File(des_path).exists()) {
            // mkdir creates a single level, so the parent of des_path must exist; each recursion
            // creates its own subdirectory before copying into it.
            new File(des_path).mkdir();
        }

        for (int i = 0; i < filelist.length; i++) {
            File test = new File(sour_path + File.separator + filelist[i]);
            if (test.isDirectory()) {
                CopyDir(sour_path + File.separator + filelist[i], des_path + File.separator
                        + filelist[i]);
            }
            if (new File(sour_path + File.separator + filelist[i]).isFile()) {
                CopyFile(sour_path + File.separator + filelist[i], des_path + File.separator
                        + filelist[i]);
            }

        }
    }

    /**
     * Copies in 1 KB chunks and overwrites des_path. Returns 0 on success and -1 on any exception,
     * for example when sou_path does not exist or the destination folder is missing. A 3000-byte
     * file is read as 1024, 1024 and 952 bytes.
     */
    public static int CopyFile(String sou_path, String des_path) {

        int byteread;
        try {
            InputStream inStream = new FileInputStream(sou_path);
            FileOutputStream fs = new FileOutputStream(des_path);

            byte[] buffer = new byte[1024];
            while ((byteread = inStream.read(buffer)) > 0) {
                fs.write(buffer, 0, byteread);
            }

            inStream.close();
            fs.close();
        } catch (Exception e) {
            return -1;
        }
        return 0;

    }

    /**
     * Deletes only the direct children of path, so a non-empty subdirectory stays because
     * File.delete fails on it. Returns 0 even when some deletes fail or path is not a directory,
     * and -1 only when an exception is thrown.
     */
    public static int deleteTempPdf(File path) {
        try {
            if (path.isDirectory()) {

                File[] filearr = path.listFiles();
                for (int i = 0; i < filearr.length; i++) {
                    filearr[i].delete();
                }
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }

    }

    // 删除单个文件
    public static boolean deleteFile(String path) {
        // Returns false for a missing path or a directory; otherwise it returns the result of
        // File.delete.
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    // 删除文件夹和文件夹里面的文件
    public static boolean deleteDirectory(String dir) {
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        boolean flag = true;
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // Stops at the first child that cannot be deleted, leaving the entries after it in place,
        // and returns false.
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } // 删除子目录
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag)
            return false;
        // files目录本身保留
        if (dirFile.toString().equals("/data/data/com.velrevio.autoexpense/files")) {
            // new File drops the separator added above, so this match works whether or not dir
            // ended in one; the files directory is emptied but kept, and that counts as success.
            return true;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置文件操作监听事件回调
     *
     * @param callback
     */
    public void setFileOperateCallback(FileOperateCallback callback) {
        this.callback = callback;
    }

    /**
     * Bound to the main looper, so onSuccess and onFailed run on the UI thread whichever thread
     * posted the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (callback != null) {
                if (msg.what == SUCCESS) {
                    callback.onSuccess();
                }
                if (msg.what == FAILED) {
                    // msg.obj is the exception message and may be null.
                    callback.onFailed(String.valueOf(msg.obj));
                }
            }
        }
    };

    public interface FileOperateCallback {
        void onFailed(String error);

        void onSuccess();
    }

    /**
     * Copies the asset only when dstPath does not exist yet; an existing file is left untouched
     * and still counts as success. createNewFile throws when the parent directory is missing,
     * which leads into the catch.
     */
    private void copyAssetsToDst(Context context, String srcPath, String dstPath) {
        try {
            InputStream is = null;
            FileOutputStream fos = null;
            int len = -1;
            byte[] buf = new byte[1024];
            File file = new File(dstPath);
            if (!file.exists()) {
                file.createNewFile();
                is = context.getAssets().open(srcPath);
                fos = new FileOutputStream(file);
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
                is.close();
                fos.close();
            }
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the empty or partly written destination, so the next call copies again
            // instead of finding the file and skipping it.
            new File(dstPath).delete();
            // errorStr is null when the exception has no message, and the handler then reports
            // "null".
            errorStr = e.getMessage();
            isSuccess = false;
        }
    }
}
