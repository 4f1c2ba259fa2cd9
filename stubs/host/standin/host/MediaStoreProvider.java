// Stand-in for the device's media store (the system's "media" content provider; not part of the
// app), as small as the app's use of it: the gallery's pictures, which the start command's `photo`
// and `pick` add (each row points at the picture's file). It answers an images query with the
// asked columns of _id, _data (the file's path) and date_added (seconds), newest first whatever
// order is asked (the app asks for no other), and opens a picture's file by its content Uri
// (content://media/external/images/media/<id>), as the gallery's picker hands it on.
package standin.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};

    /** Rows of COLUMNS, oldest first. */
    private final List<Object[]> rows = new ArrayList<>();

    /** Puts the picture file in the gallery as added at that second; returns its content Uri. */
    public synchronized Uri add(File file, long addedSeconds) {
        Object[] row = row(file);
        if (row == null) {
            row = new Object[]{(long) rows.size() + 1, file.getAbsolutePath(), addedSeconds};
            rows.add(row);
        }
        row[2] = addedSeconds;
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (Long) row[0]);
    }

    /** The content Uri of the picture file in the gallery, or null. */
    public synchronized Uri uri(File file) {
        Object[] row = row(file);
        return row == null ? null : ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (Long) row[0]);
    }

    private Object[] row(File file) {
        for (Object[] row : rows) {
            if (row[1].equals(file.getAbsolutePath())) {
                return row;
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unlike the device's media store, which rejects an unknown column, a column other than
        // _id, _data or date_added comes back null here; selection and its arguments are ignored,
        // so every picture, or the one the Uri names, is returned.
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        List<Object[]> newestFirst = new ArrayList<>(rows);
        newestFirst.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
        Object[] item = find(uri);
        for (Object[] row : newestFirst) {
            if (isItem(uri) && row != item) {
                continue;
            }
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                int column = Arrays.asList(COLUMNS).indexOf(columns[i]);
                values[i] = column < 0 ? null : row[column];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Object[] row = find(uri);
        if (row == null) {
            throw new FileNotFoundException("no picture " + uri);
        }
        // The mode is ignored and the file always opens read-only, where the device's media store
        // can also open a picture for writing.
        return ParcelFileDescriptor.open(new File((String) row[1]), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() == 4;
    }

    private synchronized Object[] find(Uri uri) {
        if (isItem(uri)) {
            long id = ContentUris.parseId(uri);
            for (Object[] row : rows) {
                if ((Long) row[0] == id) {
                    return row;
                }
            }
        }
        return null;
    }

    // Not called by the app.

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update");
    }
}
