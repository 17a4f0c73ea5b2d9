/*
 * Drives AudioRecorder under Robolectric by playing out the surface lifecycle by hand. start shows
 * a dialog whose content is a SurfaceView. The test fires surfaceCreated through the fake holder's
 * callbacks, then inspects, through ShadowMediaRecorder, the MediaRecorder held in the view's
 * recorder field. It then stops the recorder and fires surfaceDestroyed. One recorder must handle
 * two files in a row, and a failed setup must still end with a dismissed dialog and a released
 * recorder.
 */
package com.valdadex.plugin.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

	private static SurfaceView viewOf(Dialog dialog) {
		// The first child of android.R.id.content is the view that was set as the dialog's
		// content.
		return (SurfaceView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Plays the host's part: tells the view that its surface was created or destroyed. */
	private static void surface(SurfaceView view, boolean created) {
		SurfaceHolder holder = view.getHolder();
		// The cast holds only under Robolectric, whose FakeSurfaceHolder exposes the callbacks the
		// view registered.
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
			if (created)
				callback.surfaceCreated(holder);
			else
				callback.surfaceDestroyed(holder);
		}
	}

	/** Records into file until stop. */
	private void recordOnce(AudioRecorder recorder, File file) {
		recorder.start(file);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		SurfaceView view = viewOf(dialog);
		surface(view, true);

		// The dialog still showing after surface creation means setup succeeded; the failure test
		// below expects it dismissed.
		assertTrue(dialog.isShowing());
		// Reads the MediaRecorder from the view's private field named recorder.
		ShadowMediaRecorder mic = shadowOf((MediaRecorder) ReflectionHelpers.getField(view, "recorder"));
		assertEquals(MediaRecorder.AudioSource.MIC, mic.getAudioSource());
		assertEquals(file.getPath(), mic.getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());

		recorder.stop();
		// stop dismisses the dialog; the recorder is expected released only after
		// surfaceDestroyed.
		assertFalse(dialog.isShowing());
		surface(view, false);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
	}

	@Test
	public void recordsTwiceIntoGivenFiles() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AudioRecorder recorder = new AudioRecorder(activity);
		recordOnce(recorder, new File(activity.getCacheDir(), "first.amr"));
		// The same recorder is reused, and the second output path must be the new file.
		recordOnce(recorder, new File(activity.getCacheDir(), "second.amr"));
	}

	@Test
	public void failedSetupDismissesAndReleases() {
		AudioRecorder recorder = new AudioRecorder(Robolectric.buildActivity(Activity.class).setup().get());
		// With no file, setup fails in surfaceCreated and the dialog is dismissed.
		recorder.start(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		SurfaceView view = viewOf(dialog);
		surface(view, true);
		assertFalse(dialog.isShowing());
		surface(view, false);
		// Even after a failed setup, destroying the surface leaves the recorder released.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf((MediaRecorder) ReflectionHelpers.getField(view, "recorder")).getState());
	}
}
