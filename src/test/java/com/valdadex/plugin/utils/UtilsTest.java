/*
 * Checks FileInfo.fromUri for file and content URIs, and the crash path set up by
 * ExceptionHandler.hook, under Robolectric. A temporary folder supplies real files. MediaProvider,
 * registered under the test.media authority, answers every query with one fixed media row. The
 * crash test installs its own default uncaught-exception handler before hooking, so it can see
 * that a crash is both logged under Tracker.TAG and passed on. It restores the previous handler
 * afterwards.
 */
package com.valdadex.plugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	/** Plays the media store's part for one file. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor's columns follow the caller's projection, so add(column, value) skips any
			// column the query did not ask for.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.newRow().add(MediaColumns.DATA, "/sdcard/song.mp3").add(MediaColumns.DISPLAY_NAME, "song.mp3")
					.add(MediaColumns.MIME_TYPE, "audio/mpeg").add(MediaColumns.DATE_MODIFIED, 1700000000L)
					.add(MediaColumns.SIZE, 4096L);
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void fileInfoFromFileUri() throws Exception {
		File file = folder.newFile("notes.txt");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Five zero bytes give a known size of 5.
			out.write(new byte[5]);
		}
		FileInfo info = FileInfo.fromUri(context, Uri.fromFile(file));
		assertEquals("notes.txt", info.getDisplayName());
		assertEquals(file.getPath(), info.getPath());
		assertEquals(5, info.getSize());
		assertEquals("text/plain", info.getMime());
		assertEquals(file.lastModified(), info.getLastModified());
	}

	@Test
	public void fileInfoFromContentUriInMilliseconds() {
		// Binds the provider to the test.media authority, so the content resolver sends the
		// content URI below to it.
		Robolectric.setupContentProvider(MediaProvider.class, "test.media");
		FileInfo info = FileInfo.fromUri(context, Uri.parse("content://test.media/audio/1"));
		assertEquals("song.mp3", info.getDisplayName());
		assertEquals("/sdcard/song.mp3", info.getPath());
		assertEquals("audio/mpeg", info.getMime());
		assertEquals(4096, info.getSize());
		// Seconds are turned into milliseconds: 1700000000 × 1000 = 1700000000000.
		assertEquals(1700000000000L, info.getLastModified());
	}

	@Test
	public void fileInfoNullForMissingFileOrOtherScheme() {
		// A file URI whose file does not exist gives null, and so does a scheme other than file or
		// content.
		assertNull(FileInfo.fromUri(context, Uri.fromFile(new File(folder.getRoot(), "absent.txt"))));
		assertNull(FileInfo.fromUri(context, Uri.parse("http://127.0.0.1/a.txt")));
	}

	@Test
	public void crashIsLoggedAndPassedOn() throws Exception {
		final Throwable[] passed = new Throwable[1];
		// Saved so the finally block can put it back and no other test inherits the capturing
		// handler.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed[0] = e);
		try {
			// Hooked after the capturing handler is installed, so that handler is the one the
			// crash must be passed to.
			ExceptionHandler.hook(context);
			final RuntimeException crash = new RuntimeException("boom");
			Thread thread = new Thread(() -> {
				throw crash;
			});
			thread.start();
			// The uncaught handler runs on the dying thread, so join makes sure it has finished
			// before the asserts.
			thread.join();
			assertSame(crash, passed[0]);
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Tracker.TAG);
			// The newest entry under the tag must be "Crash" and carry the same throwable.
			assertEquals("Crash", logs.get(logs.size() - 1).msg);
			assertSame(crash, logs.get(logs.size() - 1).throwable);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
