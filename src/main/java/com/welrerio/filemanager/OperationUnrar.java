/*
 * Extracts a RAR archive with the junrar library into the current folder and reports problems
 * through the result codes of OperationDecompress.handleResult. startOperation first clears an
 * existing folder named after the archive once the user agrees, then sums the archive size and
 * checks write permission and free space before calling Unrar. Unrar reads entry headers one by
 * one, skips encrypted entries and names that resolve outside the destination, collects bit flags
 * for them, and reports one summary code at the end. A wrongHeaderType error stops extraction and
 * sets mPpmFlag, and after that setOk opens FileManagerSettings.
 */
package com.welrerio.filemanager;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.welrerio.filemanager.util.FileDBOP;
import com.welrerio.filemanager.util.FileUtil;
import com.welrerio.filemanager.util.LogHelper;
import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class OperationUnrar extends OperationDecompress{
    private static final String TAG = "OperUnrar";
    private static LogHelper Log = LogHelper.getLogger();
    // string title for this operation
    private String mTitleUnrar;
    // Encrypted
    private static final int FLAG_ENCRYPT = 0x0001;
    private static final int FLAG_FAIL_UNRAR_FILE = 0x0010;
    /**
     * Set only by Unrar on a wrongHeaderType error; it changes what setOk does.
     */
    private boolean mPpmFlag=false;
    private static boolean mEnablePpm = false;
    @SuppressWarnings("deprecation")
    public OperationUnrar(Context ctx, String curPath, String srcPath) {
        super(ctx,curPath,srcPath);
        mTitleUnrar =  ctx.getText(R.string.fm_op_title_unrar).toString();
        mProgressTitle = mTitleUnrar;
        // mEnablePpm is static, so it holds the value read by the most recently constructed
        // instance, and isEnablePpm returns that value.
        mEnablePpm = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(FileManagerSettings.ENABLE_UNRAR_PPMFILE, false);
    }
    
    @Override
    public void startOperation() {
        super.startOperation();
        // The folder is the source path without its last extension, e.g. "/sdcard/a.rar" becomes
        // "/sdcard/a"; a path with no dot is kept whole.
        String desFolder = mSrcPath;
        int fileExtIndex = desFolder.lastIndexOf(".");
        if (-1 != fileExtIndex) {
            desFolder = mSrcPath.substring(0, fileExtIndex);
        }
        File f = new File(desFolder);
        if (f.exists()) {
            // The user is asked first; if they cancel, the method returns before anything is
            // deleted.
            sendMsgandWait(101);
            Log.v(TAG, "f.getName() = "+f.getName());
            if (isThreadCancel()) {
                return;
            }
            FileUtil.deleteFiles(f); 
        }
        try {
            // An IOException or IllegalArgumentException while sizing reports 109 and stops before
            // anything is written.
            mTotalSize = FileUtil.getSizeOfUnRar(new File(mSrcPath));
            Log.d("FileManager","mTotalSize "+mTotalSize);
        } catch (IOException e1) {
            handleResult(109);
            return;
        } catch (IllegalArgumentException e1) {
            handleResult(109);
            return;
        }
        // The checks run in order: a writable folder (105), then free space for mTotalSize (104).
        // Extraction starts only after both pass.
        if (!FileUtil.isFolderCanWrite(mCurPath)) {
            handleResult(105);
        } else if (!FileUtil.checkSpaceRestriction(mContext, mCurPath, mTotalSize)) {
            handleResult(104);
        } else {
            if (!f.mkdirs()) {
                handleResult(108);
            }
            try {
                 Unrar(new File(mSrcPath), new File(mCurPath));
            }
            catch( Exception e ) {
                Log.d(TAG,"UN RAR() FILE EXCEPTION "+e);
                handleResult(109);
            } finally {
                // In finally, so mCurPath is scanned after a normal finish and after a caught
                // exception.
                FileDBOP.startMediaScan(mContext, mCurPath);
            }
         }
     }
    
    @Override
    public void setOk() {
        synchronized (mLock) {
            mLock.notifyAll();
            // With mPpmFlag set, OK also marks the operation cancelled and opens the settings
            // screen, where the PPM unrar option can be turned on.
            if(mPpmFlag) {
                mIsCancel = true;
                Intent intent = new Intent();
               intent.setClass(mContext, FileManagerSettings.class);
               mContext.startActivity(intent);
            }
        }
    }

    @Override
    public void setCancel() {
        synchronized (mLock) {
            mIsCancel = true;
            mLock.notifyAll();
        }
    }

    public void Unrar(File archive,File destination) throws IOException, RarException {
        Archive arch = null;
        FileHeader fh = null;
        int unrarFlag=0;
        arch = new Archive(archive);
        Log.d("FileManager","arch "+arch);
        while (true) {
            try {
                // Cancellation is checked before each header; the method closes the archive and
                // returns at once, so no summary code is reported.
                if (isThreadCancel()) {
                    arch.close();
                    return;
                }
                fh = arch.nextFileHeader();
                Log.d("FileManager","FileHeader "+fh);
                if (fh == null) {
                    break;
                }

                // Both the plain name and, for Unicode headers, the wide name must resolve inside
                // the destination. For example, "..\\x" resolves to the parent folder, so that
                // entry is skipped and flagged with FLAG_FAIL_UNRAR_FILE.
                if (fh.isEncrypted()) {
                    unrarFlag |= FLAG_ENCRYPT;
                    continue;
                } else if (!isInsideDestination(destination, fh.getFileNameString())
                        || (fh.isUnicode() && !isInsideDestination(destination, fh.getFileNameW()))) {
                    unrarFlag |= FLAG_FAIL_UNRAR_FILE;
                    continue;
                } else if (fh.isDirectory()) {
                    createDirectory(fh, destination); 
                } else {
                    File f = createFile(fh, destination); 
                    OutputStream stream = new FileOutputStream(f);
                    try {
                        arch.extractFile(fh, stream);
                        // After each file is written, mTotalOperSize grows by the entry's data
                        // size, and the progress text names the entry.
                        mTotalOperSize += fh.getDataSize();
                        updateProgress(mTitleUnrar+": "+fh.getFileNameString());
                    } finally {
                        stream.close();
                    }
                }
                Log.d("FileManager","mTotalOperSize "+mTotalOperSize);
            } catch (IOException e) {
                // an entry whose file cannot be made is recorded as failed, like a RarException
                unrarFlag |= FLAG_FAIL_UNRAR_FILE;
            } catch (RarException e) {
                // a failed entry is recorded and extraction goes on with the next one
                if (!e.getType().equals(RarException.RarExceptionType.wrongHeaderType)) {
                    unrarFlag |= FLAG_FAIL_UNRAR_FILE;
                    continue;
                }
                // Only a wrongHeaderType error gets here, since other types were flagged and
                // skipped above. It sets mPpmFlag, reports 112 and ends the loop.
                mPpmFlag = true;
                handleResult(112);
                break;
            }
        }
     if (arch != null) arch.close();
     // The failure flag is checked before the encryption flag, so unrarFlag 0x0011 reports only
     // 111, and 0 reports nothing.
     if((unrarFlag & FLAG_FAIL_UNRAR_FILE) > 0) {
        handleResult(111);
       } else if((unrarFlag & FLAG_ENCRYPT) > 0) {
          handleResult(110);
           }
    }

    private static boolean isInsideDestination(File destination, String name) throws IOException {
        if (name == null) {
            return true;
        }
        // Both paths are canonical, so ".." and links are resolved first. A separator is added to
        // the base so that "/sdcard/outer/x" does not pass for base "/sdcard/out". A null name
        // passes.
        String base = destination.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String target = new File(destination, name.replace('\\', File.separatorChar)).getCanonicalPath();
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Prefers the Unicode name; if makeFile fails, its error is handed on.
     */
    private static File createFile(FileHeader fh, File destination) throws IOException {
        File f = null;
        String name = null;
        if (fh.isFileHeader() && fh.isUnicode())
            name = fh.getFileNameW();
        else
            name = fh.getFileNameString();
        // An existing file is reused as it is; the FileOutputStream opened in Unrar then
        // overwrites its content.
        f = new File(destination, name);
        if (!f.exists()) {
            f = makeFile(destination, name);
        }
        return f;
    }

    private static File makeFile(File destination, String name)
            throws IOException {
        File f = null;
        // Names are split on backslashes. For "a\\b\\c.txt", mkdir makes /a, then /a/b, and
        // createNewFile makes /a/b/c.txt. A one-part name is returned without being created, so
        // the FileOutputStream in Unrar creates it.
        String[] dirs = name.split("\\\\");
        if (dirs == null)
            return f;
        String path = "";
        int size = dirs.length;
        if (size == 1) {
            f = new File(destination, name);
        } else if (size > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                path = path + File.separator + dirs[i];
                new File(destination, path).mkdir();
            }
            path = path + File.separator + dirs[dirs.length - 1];
            f = new File(destination, path);
            f.createNewFile();
        }
        return f;
    }

    private static void createDirectory(FileHeader fh, File destination) {
        File f = null;
        // The Unicode name is used when the header has one; otherwise the plain name is used.
        if (fh.isDirectory() && fh.isUnicode()) {
            f = new File(destination, fh.getFileNameW());
            if (!f.exists()) {
                makeDirectory(destination, fh.getFileNameW());
            }
        } else if (fh.isDirectory() && !fh.isUnicode()) {
            f = new File(destination, fh.getFileNameString());
            if (!f.exists()) {
                makeDirectory(destination, fh.getFileNameString());
            }
        }
    }

    private static void makeDirectory(File destination, String fileName) {
        String[] dirs = fileName.split("\\\\");
        if (dirs == null) {
            return;
        }
        String path = "";
        // For "a\\b", mkdir makes destination/a and then destination/a/b. One level at a time
        // works because each parent is made before its child.
        for (String dir : dirs) {
            path = path + File.separator + dir;
            new File(destination, path).mkdir();
        }
    }

     public static boolean isEnablePpm() {
     return mEnablePpm;
   }
}
