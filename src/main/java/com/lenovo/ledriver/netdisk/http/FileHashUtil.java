/*
 * Hashing helpers over local files read with RandomAccessFile in 512 KiB reads: SHA-256 hashes per
 * 4 MiB chunk and a whole-file MD5, both hex-encoded by HashUtils.bytesToHex. FileDownloader uses
 * them to verify finished and partial downloads.
 */
package com.lenovo.ledriver.netdisk.http;

import com.lenovo.ledriver.netdisk.utils.HashUtils;

import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;

public class FileHashUtil {
    /**
     * Open file for read at specific position. Returns null on failure; the
     * caller must close() the file.
     */
    public static RandomAccessFile openFileAt(String path, long offset) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            file.seek(offset);
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }
    
    /** Compute sha256 hash value for all 4 MB chunks of a file **/
    public static ArrayList<UploadBlock> computeChunkHashes(String filePath) {
        // Eight 512 KiB reads fill one 4 MiB chunk.
        byte[] readByte = new byte[524288];
        RandomAccessFile mRAFile = null;
        ArrayList<UploadBlock> blockList = new ArrayList<UploadBlock>();
        MessageDigest mdigest = null;
        try {
            mRAFile = new RandomAccessFile(filePath, "r");
            mRAFile.seek(0);
            long totalSize = mRAFile.length();
            long blockSize = 4194304L;
            long readOffset = 0;
            int tempSize = 0;
            mdigest = MessageDigest.getInstance("SHA-256");
            int readSize = mRAFile.read(readByte);
            // digest() also resets the MessageDigest, so each chunk's hash starts fresh; e.g. a 10
            // MiB file yields chunks of 4 MiB at 0 and at 4 MiB, and one of 2 MiB at 8 MiB.
            while (readSize > 0) {
                tempSize += readSize;
                mdigest.update(readByte, 0, readSize);
                if (tempSize == blockSize) {
                    String digest = HashUtils.bytesToHex(mdigest.digest());
                    blockList.add(new UploadBlock(readOffset, tempSize, digest));
                    readOffset += tempSize;
                    tempSize = 0;
                }
                readSize = mRAFile.read(readByte);
            }
            // The trailing partial chunk is added here; an empty file gives an empty list.
            if (tempSize > 0) {
                String digest = HashUtils.bytesToHex(mdigest.digest());
                blockList.add(new UploadBlock(readOffset, tempSize, digest));
            }
        } catch (Exception e) {
            // On an error the chunks hashed so far are returned.
            e.printStackTrace();
        } finally {
            if (mRAFile != null) {
                try {
                    mRAFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return blockList;
    }
    
    public static String computeMd5(String filePath) {
        byte[] readByte = new byte[524288];
        RandomAccessFile mRAFile = null;
        String digest = "";
        
        try {
            mRAFile = new RandomAccessFile(filePath, "r");
            mRAFile.seek(0);
            MessageDigest mdigest = MessageDigest.getInstance("MD5");
            int readSize = mRAFile.read(readByte);
            while (readSize > 0) {
                mdigest.update(readByte, 0, readSize);
                readSize = mRAFile.read(readByte);
            }
            digest = HashUtils.bytesToHex(mdigest.digest());
        } catch (Exception e) {
            // An unreadable file yields an empty string rather than null.
            digest = "";
        } finally {
            if (mRAFile != null) {
                try {
                    mRAFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return digest;
    }
    
}
