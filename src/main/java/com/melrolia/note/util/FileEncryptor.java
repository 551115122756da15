package com.melrolia.note.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Password lock of a note folder. The marker file <noteDir>/encrypt.ml holds "salt:hash", the
 * hex SHA-256 of salt + password; a note is locked while the marker exists.
 */
public class FileEncryptor {

    private static final String TAG = FileEncryptor.class.getSimpleName();
    private static final String MARKER = "encrypt.ml";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private FileEncryptor() {
    }

    /**
     * True when the password matches the one stored in the marker file encryptMl.
     */
    public static boolean verifyPassword(String encryptMl, String noteDir, String password) {
        String stored = readMarker(new File(encryptMl));
        if (stored == null) {
            return false;
        }
        int sep = stored.indexOf(':');
        if (sep <= 0) {
            return false;
        }
        String salt = stored.substring(0, sep);
        return stored.substring(sep + 1).equals(hash(salt, password));
    }

    /**
     * Locks the note in noteDir: writes the marker encryptMl through a temporary file.
     */
    public static boolean encryptFile(String noteDir, String encryptMl, String password) {
        File marker = new File(encryptMl);
        File temp = new File(noteDir, MARKER + ".tmp");
        byte[] saltBytes = new byte[16];
        new SecureRandom().nextBytes(saltBytes);
        String salt = toHex(saltBytes);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            out.write((salt + ":" + hash(salt, password)).getBytes(UTF8));
            out.close();
            out = null;
            if (marker.exists()) {
                marker.delete();
            }
            return temp.renameTo(marker);
        } catch (IOException e) {
            Log.e(TAG, "encryptFile failed: " + e);
            temp.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Removes what an interrupted encryptFile left in noteDir.
     */
    public static void cleanUp(String noteDir) {
        File temp = new File(noteDir, MARKER + ".tmp");
        if (temp.exists()) {
            temp.delete();
        }
    }

    /**
     * Drops what opening the locked note in noteDir left behind (the editor calls it on Back, as
     * cleanUp on its bar's back button); the marker stays, so the note stays locked. The editor
     * removes a password by saving without one.
     */
    public static boolean deleteFile(String noteDir) {
        cleanUp(noteDir);
        return true;
    }

    private static String readMarker(File file) {
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, UTF8).trim();
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + file + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt.getBytes(UTF8));
            return toHex(md.digest(password.getBytes(UTF8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
