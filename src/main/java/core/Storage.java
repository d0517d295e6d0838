/*
 * Keeps small values on the phone between runs, using one record store per key and that store's
 * first record as the value. Strings go through UTF-8; images are kept as raw bytes and decoded
 * when read. Each read or write opens the store, creating it if missing, and closes it again.
 * Record-store errors are printed and treated as no value or no write.
 */
package core;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * What the game keeps on the phone between runs, in MIDP record stores: the account, its password,
 * the remember flag, and downloaded backgrounds. Each value is the one record of a store named by
 * its key.
 */
public final class Storage {
    /**
     * A single shared instance; read and put synchronize on it, so a record store is never touched
     * by two threads at once.
     */
    private static final Storage instance = new Storage();

    public static Storage getInstance() {
        return instance;
    }

    public String getUsername() {
        return this.getString("nickname");
    }

    public void saveNickname(String nickname) {
        this.putString("nickname", nickname);
    }

    public String getPassword() {
        return this.getString("password");
    }

    public void savePassword(String password) {
        this.putString("password", password);
    }

    public String getRememberFlag() {
        return this.getString("remember");
    }

    public void setRememberFlag(String flag) {
        this.putString("remember", flag);
    }

    /** Keeps the rest of the stream under key. */
    public void save(DataInputStream in, String key) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // Copies 1024 bytes at a time until the end of the stream, then stores them all as one
            // record.
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            this.put(key, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The image kept under key, or null. */
    public Image get(String key) {
        byte[] bytes = this.read(key);
        // An empty or missing record gives null instead of an image.
        return bytes == null || bytes.length == 0 ? null : Image.createImage(bytes, 0, bytes.length);
    }

    private String getString(String key) {
        byte[] bytes = this.read(key);
        try {
            // If nothing has been stored under the key, the result is null.
            return bytes == null ? null : new String(bytes, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private void putString(String key, String value) {
        try {
            // A null value is stored as an empty string.
            this.put(key, (value == null ? "" : value).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized byte[] read(String key) {
        try {
            // Passing true creates the store if it does not exist yet, so the first read of a key
            // gets an empty store.
            RecordStore store = RecordStore.openRecordStore(key, true);
            try {
                // The value is always record 1, the first record added to a new store.
                return store.getNumRecords() == 0 ? null : store.getRecord(1);
            } finally {
                // Closed in finally, so an error while reading does not leave the store open.
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return null;
        }
    }

    private synchronized void put(String key, byte[] bytes) {
        try {
            RecordStore store = RecordStore.openRecordStore(key, true);
            try {
                // The first write adds record 1; every later write replaces it, so each store
                // keeps exactly one value.
                if (store.getNumRecords() == 0) {
                    store.addRecord(bytes, 0, bytes.length);
                } else {
                    store.setRecord(1, bytes, 0, bytes.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
