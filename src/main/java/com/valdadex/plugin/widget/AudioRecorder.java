/*
 * Records microphone audio to a file while a dialog draws a live, scrolling amplitude graph of it.
 * Recording is tied to the dialog's surface. start stores the target file and shows the dialog.
 * When the surface is created, WaveformView sets up a MediaRecorder and starts a WaveformThread,
 * which redraws every frame from getMaxAmplitude. stop dismisses the dialog, and the
 * surfaceDestroyed callback then interrupts and joins the thread and stops and releases the
 * recorder.
 */
package com.valdadex.plugin.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.media.MediaRecorder;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.valdadex.plugin.utils.Tracker;

import java.io.File;
import java.util.ArrayList;

public class AudioRecorder {

	private Context context;
	private DisplayMetrics metrics;
	private Dialog dialog;
	private File outputFile;

	public AudioRecorder(Context context) {
		this.context = context;
		metrics = context.getResources().getDisplayMetrics();
		dialog = new Dialog(context);
		// The content is a square whose side is half the screen width, so a 1080 px wide screen
		// gives a 540 x 540 view.
		dialog.setContentView(new WaveformView(context), new ViewGroup.LayoutParams(metrics.widthPixels / 2, metrics.widthPixels / 2));
		Window dw = dialog.getWindow();
		WindowManager.LayoutParams lp = dw.getAttributes();
		lp.dimAmount = 0.5f;
		lp.width = metrics.widthPixels / 2;
		dw.setAttributes(lp);
		// With no window background, only the rounded rectangle the thread draws is visible, and
		// its corners stay see-through.
		dw.setBackgroundDrawable(null);
	}

	// ==============================================
	// Methods
	// ==============================================

	public void start(File file) {
		// This must be set before show, because surfaceCreated reads outputFile when the surface
		// appears.
		outputFile = file;
		dialog.show();
	}

	public void stop() {
		// Dismissing removes the dialog window and its surface, so surfaceDestroyed runs and ends
		// the drawing thread and the recorder.
		dialog.dismiss();
	}

	// ==============================================
	// Inner Class
	// ==============================================

	final class WaveformView extends SurfaceView implements SurfaceHolder.Callback {

		private MediaRecorder recorder;
		private WaveformThread waveThread;

		public WaveformView(Context context) {
			super(context);
			SurfaceHolder holder = getHolder();
			holder.addCallback(this);
			// A translucent format lets the areas outside the drawn rounded background show what
			// lies behind the dialog.
			holder.setFormat(PixelFormat.TRANSLUCENT);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Tracker.debug("surfaceCreated");
			try {
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				recorder.setOutputFile(outputFile.getPath());
				recorder.prepare();
				recorder.start();
				// Started after the recorder because every frame calls getMaxAmplitude on it. A
				// Thread starts only once, so each recording gets its own.
				waveThread = new WaveformThread(holder);
				waveThread.start();
			} catch (Exception e) {
				Tracker.debug("Recorder prepare failed!", e);
				// Dismissing on failure still leads to surfaceDestroyed, which tolerates a
				// recorder that never started.
				stop();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Tracker.debug("surfaceDestroyed");
			// No thread exists if the first setup failed. The interrupt ends the draw loop at its next
			// while check; join waits for that, so nothing touches the surface or recorder afterwards.
			if (waveThread != null) {
				waveThread.interrupt();
				try {
					waveThread.join();
				} catch (InterruptedException e) {
				}
			}
			// stop() throws if recording never started or got no data; release anyway.
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				Tracker.debug("Recorder stop failed!", e);
			}
			recorder.release();
		}

		// ==============================================
		// Inner Class
		// ==============================================

		final class WaveformThread extends Thread {

			/**
			 * Each frame locks and posts its canvas through this holder.
			 */
			private SurfaceHolder holder;

			public WaveformThread(SurfaceHolder holder) {
				this.holder = holder;
			}

			@Override
			public final void run() {
				try {
					// The size is read once, when the thread starts, so every coordinate below is
					// fixed for the whole recording.
					final int w = getWidth(), h = getHeight();
					// The plot runs from 7% to 93% of the width, so 86% of the width stands for
					// 5000 ms and unitDistance is pixels per millisecond. For w = 540, that is
					// 464.4 px / 5000, about 0.093 px/ms.
					final float startX = w * 0.07f, stopX = w * 0.93f, startY = h * 0.13f, stopY = h * 0.73f, unitDistance = w * 0.86f / 5000;
					final RectF mRectF = new RectF(0, 0, w, h);
					// rx and ry use int division before widening, so w = 540 gives 27.
					final float rx = w / 20, ry = h / 20, radius = h * 0.01f, topY = h * 0.12f, bottomY = h * 0.74f, baseY = h * 0.43f, longY = h * 0.07f, shortY = h * 0.11f;
					final int bgColor = Color.argb(200, 51, 51, 51);
					final int lineColor = Color.argb(255, 103, 103, 103);
					final int titleColor = Color.argb(255, 255, 104, 35);
					final int msgColor = Color.argb(255, 255, 255, 255);
					final int waveColor = Color.argb(255, 56, 216, 216);
					final float titleSize = h * 0.08f, msgSize = h * 0.06f;
					final String title = "正在录音...", msg = "松开即可发送, 上滑取消发送";
					final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					// These are parallel lists with one entry per frame, and they grow for the
					// whole recording.
					final ArrayList<Float> waves = new ArrayList<Float>();
					final ArrayList<Long> times = new ArrayList<Long>();
					final long startTime = System.currentTimeMillis();
					while (!isInterrupted()) {
						Canvas canvas = holder.lockCanvas();
						try {
							// Draw background
							mBgPaint.setColor(bgColor);
							canvas.drawRoundRect(mRectF, rx, ry, mBgPaint);
							// draw line
							mBgPaint.setColor(lineColor);
							// The three lines sit at 13%, 43% and 73% of the height. The first and
							// last match startY and stopY, and the middle one matches baseY.
							for (int i = 0; i < 3; i++) {
								canvas.drawLine(startX, h * (0.13f + 0.3f * i), stopX, h * (0.13f + 0.3f * i), mBgPaint);
							}
							// Draw text
							mTextPaint.setTextAlign(Align.CENTER);
							mTextPaint.setColor(titleColor);
							mTextPaint.setTextSize(titleSize);
							// Subtracting half of ascent plus descent centres the text vertically
							// on the 83% line instead of using it as the baseline.
							canvas.drawText(title, w * 0.5f, h * 0.83f - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
							mTextPaint.setColor(msgColor);
							mTextPaint.setTextSize(msgSize);
							canvas.drawText(msg, w * 0.5f, h * 0.93f - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
							// Create waveform
							canvas.saveLayerAlpha(0, 0, w, h, 255, Canvas.ALL_SAVE_FLAG);
							canvas.clipRect(startX, 0, stopX, h);
							// getMaxAmplitude gives the peak since the previous call, up to 32767,
							// so a bar is at most 60% of the height. For example, 16384 with h =
							// 540 gives 162 px.
							float wave = h * 0.6f * recorder.getMaxAmplitude() / 32768;
							Tracker.debug("wave = " + wave);
							long currentTime = System.currentTimeMillis();
							waves.add(wave);
							times.add(currentTime);
							long elapsedTime = currentTime - startTime;
							// draw tick
							mBgPaint.setColor(lineColor);
							mTextPaint.setColor(msgColor);
							mTextPaint.setTextAlign(Align.LEFT);
							mTextPaint.setTextSize(w * 0.05f);
							// The long ticks are 0.172w apart, which is exactly 1000 ms at
							// unitDistance, and each short tick sits 500 ms after its long tick.
							for (int i = 0; i < 6; i++) {
								float longTickX, shortTickX;
								int num;
								if (elapsedTime > 4000) {
									// Past 4 s the scale shifts left by the milliseconds into the
									// current second, and the labels advance. At 6300 ms the first
									// tick sits 300 ms left of startX with label 2, so tick 6
									// lands 300 ms before the pinned progress line.
									longTickX = w * (0.07f + 0.172f * i) - elapsedTime % 1000 * unitDistance;
									shortTickX = longTickX + w * 0.086f;
									num = (int) (i + elapsedTime / 1000 - 4);
								} else {
									longTickX = w * (0.07f + 0.172f * i);
									shortTickX = longTickX + w * 0.086f;
									num = i;
								}
								canvas.drawLine(longTickX, longY, longTickX, startY, mBgPaint);
								canvas.drawLine(shortTickX, shortY, shortTickX, startY, mBgPaint);
								canvas.drawText(String.valueOf(num), longTickX + w * 0.02f, h * 0.1f, mTextPaint);
							}
							// Draw progress line
							mBgPaint.setColor(titleColor);
							float lineX;
							// The progress line moves right for the first 4 s, then stays at the
							// 4000 ms mark while the scale scrolls under it.
							if (elapsedTime > 4000) {
								lineX = startX + 4000 * unitDistance;
							} else {
								lineX = startX + elapsedTime * unitDistance;
							}
							canvas.drawCircle(lineX, topY, radius, mBgPaint);
							canvas.drawCircle(lineX, bottomY, radius, mBgPaint);
							canvas.drawLine(lineX, startY, lineX, stopY, mBgPaint);
							// Draw waveform
							mBgPaint.setColor(waveColor);
							// Samples are walked newest to oldest, stepping left from the progress
							// line by each frame gap in pixels. Segments left of startX are
							// skipped, but the walk still covers every stored sample.
							float drawX = lineX;
							for (int i = waves.size() - 1; i > 0; i--) {
								float distance = (times.get(i) - times.get(i - 1)) * unitDistance;
								float vertical = waves.get(i) - waves.get(i - 1);
								drawX -= distance;
								if (drawX >= startX) {
									// The step is half the slope because each bar is drawn half
									// above and half below baseY. A zero time gap gives distance
									// 0, so the inner loop draws nothing for that pair.
									float heightStep = vertical / distance / 2;
									for (int x = 0; x < distance; x++) {
										float height = waves.get(i - 1) / 2 + x * heightStep;
										// One 1 px vertical bar per pixel, interpolated from the
										// older sample toward the newer one. A 50 ms gap at 0.093
										// px/ms gives bars at x = 0 to 4.
										canvas.drawLine(drawX + x, baseY - height, drawX + x, baseY + height, mBgPaint);
									}
								}
							}
							canvas.restore();
						} catch (Exception e) {
							// A failure in one frame is logged and the loop carries on with the
							// next frame.
							Tracker.debug(e.getMessage());
						} finally {
							// The canvas is posted even after an error, so the lock is always
							// released before the next lockCanvas.
							holder.unlockCanvasAndPost(canvas);
						}
					}
				} catch (Exception e) {
					Tracker.debug(e.getMessage());
				}
			}
		}
	}
}
