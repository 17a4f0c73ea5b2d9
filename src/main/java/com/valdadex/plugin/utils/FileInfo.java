/*
 * Builds a read-only record of a file's name, path, MIME type, modification time in milliseconds
 * and size. Content Uris are read through a MediaStore query, while file Uris and File objects use
 * java.io.File. fromUri sends file Uris on to fromFile, and both factories return null when no
 * file data is found.
 */
package com.valdadex.plugin.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileInfo {

	private String displayName;
	private String path;
	private String mime;
	private long lastModified;
	private long size;
	
	private FileInfo() {
	}
	
	public static FileInfo fromUri(Context context,Uri uri) {
		FileInfo fileInfo = null;
		
		// A Uri without a scheme, such as a bare path, yields null and is not treated as a file.
		if(uri == null || uri.getScheme() == null)
			return fileInfo;			

		// Lowercasing lets "CONTENT" or "File" match; any other scheme returns null.
		String scheme = uri.getScheme().toLowerCase();
		if (scheme.equals("content")) {
			String[] projection = { MediaStore.MediaColumns.DATA,
					            MediaStore.MediaColumns.DISPLAY_NAME,
					            MediaStore.MediaColumns.MIME_TYPE,
					            MediaStore.MediaColumns.DATE_MODIFIED,
					            MediaStore.MediaColumns.SIZE };
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				try {
					// Only the first row is read; an empty cursor leaves fileInfo null.
					if (cursor.moveToFirst()) {
						 fileInfo = new FileInfo();
						 fileInfo.displayName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
						 fileInfo.path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
						 fileInfo.mime = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
						 // MediaStore gives seconds; kept in milliseconds, as fromFile does.
						 fileInfo.lastModified = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000;
						 fileInfo.size = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
					}
				} finally {
					cursor.close();
				}
	        }
		} else if (scheme.equals("file")) {
			String path = uri.getPath();
			File file = new File(path);
			fileInfo = fromFile(file);
        }
		
		return fileInfo;
	}
	
	public static FileInfo fromFile(File file) {
		FileInfo fileInfo = null;
		
		if(file != null && file.exists() && file.isFile()) {
			fileInfo = new FileInfo();
			fileInfo.displayName = file.getName();
			fileInfo.path = file.getPath();
			fileInfo.mime = getMime(file);
			fileInfo.lastModified = file.lastModified();
			fileInfo.size = file.length();
		}
		return fileInfo;
	}

	public static String getMime(File file) {
		String type = null;

		// Matches the word characters after the last dot at the end of the name: "archive.tar.gz"
		// gives "gz", while a name without a dot, or one ending in a dot, has no match.
		String matchText = "\\.([\\w]+)$";
		Pattern pattern = Pattern.compile(matchText);
		Matcher matcher = pattern.matcher(file.getName());
		if (matcher.find()) {
			MimeTypeMap mtm = MimeTypeMap.getSingleton();
			type = mtm.getMimeTypeFromExtension(matcher.group(1));
		}

		// Falls back to the wildcard type when there is no extension or MimeTypeMap knows none, so
		// getMime never returns null.
		if (type == null) {
			type = "*/*";
		}

		return type;
	}
	 
	public String getDisplayName() {
		return displayName;
	}
	
	public String getPath() {
		return path;
	}
	
	public String getMime() {
		return mime;
	}
	
	public long getLastModified() {
		return lastModified;
	}
	
	public long getSize() {
		return size;
	}
	
	@Override
	public String toString() {
		return String.format("[DisplayName=%s, Path=%s, Mime=%s, LastModified=%s, Size=%s]", displayName, path, mime, lastModified, size);
	}
}
