/*
 * Stand-in for the system's media store (content://media/external/images/media), which the device
 * would provide. It serves the image files of one folder and its subfolders, named by the setting "qpik.media.dir"
 * (a system property): one row per file, with _ID and DATA (the file's path), sorted by path.
 * content://media/external/images/media/N gives row N alone. The host registers it under the
 * authority "media". A file scanned in (call "scan_file" with the path) joins the store after the folder's images.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaStoreStandIn extends ContentProvider {

	public static final String FOLDER_SETTING = "qpik.media.dir";

	/** Files outside the folder that were scanned in, after the folder's own. */
	private static final List<File> SCANNED = Collections.synchronizedList(new ArrayList<File>());

	private static final String[] IMAGE_ENDINGS = { ".jpg", ".jpeg", ".png", ".gif", ".bmp" };

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The images of the folder and its subfolders, sorted, so that a row's id stays the same between queries. */
	static File[] images() {
		String folder = System.getProperty(FOLDER_SETTING);
		List<File> found = new ArrayList<File>();
		if (folder != null) {
			collect(new File(folder), found);
		}
		Collections.sort(found);
		for (File f : SCANNED) {
			if (!found.contains(f)) {
				found.add(f);
			}
		}
		return found.toArray(new File[0]);
	}

	private static void collect(File folder, List<File> found) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				collect(f, found);
			}
			for (String ending : IMAGE_ENDINGS) {
				if (f.isFile() && name.endsWith(ending)) {
					found.add(f);
					break;
				}
			}
		}
	}

	/** The content Uri of an image of the folder, as the picker hands it back. */
	public static Uri uriOf(File image) {
		File[] all = images();
		for (int i = 0; i < all.length; i++) {
			if (all[i].getAbsolutePath().equals(image.getAbsolutePath())) {
				return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1);
			}
		}
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (projection == null) {
			projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		File[] all = images();
		String last = uri.getLastPathSegment();
		boolean one = last != null && last.matches("\\d+");
		for (int i = 0; i < all.length; i++) {
			if (one && Long.parseLong(last) != i + 1) {
				continue;
			}
			Object[] row = new Object[projection.length];
			for (int c = 0; c < projection.length; c++) {
				if (MediaStore.Images.Media._ID.equals(projection[c])) {
					row[c] = (long) (i + 1);
				} else if (MediaStore.Images.Media.DATA.equals(projection[c])) {
					row[c] = all[i].getAbsolutePath();
				}
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	/**
	 * The scan that Android asks for when the app hands a file:// Uri to another app (the camera's
	 * output): the file joins the store, and the answer is its content Uri.
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if (arg != null) {
			File scanned = new File(arg).getAbsoluteFile();
			if (uriOf(scanned) == null) {
				SCANNED.add(scanned);
			}
			out.putParcelable(Intent.EXTRA_STREAM, uriOf(scanned));
		}
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return "image/*";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
