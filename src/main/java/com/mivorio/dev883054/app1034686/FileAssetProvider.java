/*
 * Serves files from the app's assets through content URIs, where the URI path minus its leading
 * slash names the asset. Open calls return an AssetFileDescriptor from AssetManager.openFd, and a
 * failure becomes a FileNotFoundException with a localized message. query returns a single-row
 * cursor with the display name, the size when it is known, a fixed image/jpeg type, and a data
 * column. Insert, update, delete and openFile do nothing.
 */
package com.mivorio.dev883054.app1034686;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
	/**
	 * Set in onCreate and used by every open and by query.
	 */
	private AssetManager assetManager;

	@Override
	public String getType(Uri uri) {
		// Every URI is reported as image/jpeg, whatever the asset contains.
		return "image/jpeg";
	}

	@Override
	public boolean onCreate() {
		this.assetManager = getContext().getAssets();
		return true;
	}

	private static String getOpenFailureMessage(Uri uri) {
		// The message text comes from a string resource fetched through the application instance,
		// with the URI filled in.
		return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		String assetPath = uri.getPath();

		// For example, the path /images/a.jpg becomes the asset name images/a.jpg. A null or empty
		// path leads to FileNotFoundException.
		assetPath = assetPath == null || assetPath.isEmpty() ? null : assetPath.substring(1); // Remove leading "/"

		if (assetPath == null) {
			throw new FileNotFoundException(getOpenFailureMessage(uri));
		} else {
			try {
				// openFd throws for assets stored compressed in the package, and that error is
				// rethrown as FileNotFoundException.
				return this.assetManager.openFd(assetPath);
			} catch (IOException ex) {
				throw new FileNotFoundException(getOpenFailureMessage(uri));
			}
		}

	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeType, Bundle opts) throws FileNotFoundException {
		String assetPath = uri.getPath();

		assetPath = assetPath == null || assetPath.isEmpty() ? null : assetPath.substring(1); // Remove leading "/"

		if (assetPath == null) {
			throw new FileNotFoundException(getOpenFailureMessage(uri));
		} else {
			try {
				return this.assetManager.openFd(assetPath);
			} catch (IOException ex) {
				throw new FileNotFoundException(getOpenFailureMessage(uri));
			}
		}

	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String assetPath = uri.getPath();

		assetPath = assetPath == null || assetPath.isEmpty() ? null : assetPath.substring(1); // Remove leading "/"

		// Size stays 0 if the asset cannot be opened. The descriptor is opened only to read its
		// length and is closed right away.
		long size = 0L;
		if (assetPath != null) {
			try {
				AssetFileDescriptor file = this.assetManager.openFd(assetPath);
				if (file != null) {
					size = file.getLength();
					try {
						file.close();
					} catch (IOException ex) {
						// Nothing to do
					}
				}
			} catch (IOException ex) {
				// Nothing to do
			}
		}

		String[] cols;
		// A zero size leaves out the SIZE column. A zero-length asset is treated the same as one
		// that failed to open.
		if (size == 0L) {
			cols = new String[]{OpenableColumns.DISPLAY_NAME,
					MediaStore.MediaColumns.MIME_TYPE,
					MediaStore.MediaColumns.DATA};
		} else {
			cols = new String[]{OpenableColumns.DISPLAY_NAME,
					OpenableColumns.SIZE,
					MediaStore.MediaColumns.MIME_TYPE,
					MediaStore.MediaColumns.DATA};
		}

		MatrixCursor cursor = new MatrixCursor(cols);

		Object[] data;
		if (size == 0L) {
			// The data column holds the last path segment, the same value as the display name.
			data = new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()};
		} else {
			data = new Object[]{uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()};
		}

		cursor.addRow(data);
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		// Always returns null, so reads go through the asset-descriptor methods above.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		// No writes are supported: insert returns null, and update and delete report 0 rows.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
