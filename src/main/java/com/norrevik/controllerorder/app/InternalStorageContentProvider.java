package com.norrevik.controllerorder.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * A content provider that serves a single temporary image stored in the application's internal
 * files directory.
 */
public class InternalStorageContentProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.norrevik.posmobile.app/");

    // Maps file extensions to their MIME types
    private static final HashMap<String, String> MIME_TYPES = new HashMap();
    static {
        MIME_TYPES.put(".jpg", "image/jpeg");
        MIME_TYPES.put(".jpeg", "image/jpeg");
    }

    @Override
    public String getType(Uri uri) {
        String fileName = uri.toString();
        for (String key : MIME_TYPES.keySet()) {
            if (fileName.endsWith(key)){
                return MIME_TYPES.get(key);
            }
        }

        return null; // if match is not found
    }

    /**
     * Creates the shared image file if it is absent. Returns false only when the attempt throws.
     */
    @Override
    public boolean onCreate() {
        try {
            File storageDirectory = getContext().getFilesDir();
            // The file name must stay identical to the one in openFile.
            File imageStored = new File(storageDirectory, "tem_posmobile.jpg");

            // If the file does not exist, create the file.
            if (!imageStored.exists()) {
                imageStored.createNewFile();
                getContext().getContentResolver().notifyChange(CONTENT_URI, null);
            }
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Every URI resolves to the same tem_posmobile.jpg, whatever its path. The file is opened
     * read-write regardless of the requested mode.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File storageDirectory = getContext().getFilesDir();
        File imageStored = new File(storageDirectory, "tem_posmobile.jpg");

        if (!imageStored.exists()) {
            throw new FileNotFoundException(uri.getPath());
        }else {
            return ParcelFileDescriptor.open(imageStored, ParcelFileDescriptor.MODE_READ_WRITE);
        }
    }

    /**
     * Not supported; always returns null.
     */
    public Cursor query(
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder) {

        return null;
    }

    /**
     * Not supported; always returns null.
     */
    public Uri insert(Uri uri, ContentValues values) {

        return null;
    }

    /**
     * Not supported; nothing is deleted.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        return 0;
    }

    /**
     * Not supported; nothing is updated.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
