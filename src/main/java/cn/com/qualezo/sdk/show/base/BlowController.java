package cn.com.qualezo.sdk.show.base;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import cn.com.qualezo.sdk.util.MLogUtil;

/**
 * Microphone "blow" detector. While started, a worker thread reads the microphone and about ten
 * times a second sends the handler a message whose what is the sound level in decibels (0 for
 * silence, about 90 for a full-scale 16-bit signal such as blowing into the microphone).
 */
public class BlowController {
	private static final int SAMPLE_RATE = 8000;
	private static final long INTERVAL_MS = 100;

	private final Handler handler;
	private Thread worker;

	public BlowController(Handler handler) {
		this.handler = handler;
	}

	public synchronized void start() {
		if (worker != null) {
			return;
		}
		worker = new Thread("MplusBlow") {
			@Override
			public void run() {
				record(this);
			}
		};
		worker.start();
	}

	public synchronized void stop() {
		Thread thread = worker;
		worker = null;
		if (thread != null) {
			thread.interrupt();
		}
	}

	/** Stops recording and drops levels not yet delivered. */
	public void release() {
		stop();
		handler.removeCallbacksAndMessages(null);
	}

	private synchronized boolean isRunning(Thread thread) {
		return worker == thread;
	}

	private void record(Thread self) {
		AudioRecord recorder = null;
		try {
			int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			if (bufferSize <= 0) {
				return;
			}
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
				return;
			}
			recorder.startRecording();
			short[] samples = new short[bufferSize / 2];
			while (isRunning(self)) {
				int count = recorder.read(samples, 0, samples.length);
				if (count <= 0) {
					break;
				}
				double sum = 0;
				for (int i = 0; i < count; i++) {
					sum += samples[i] * samples[i];
				}
				int level = sum > 0 ? (int) Math.max(0, Math.round(10 * Math.log10(sum / count))) : 0;
				if (isRunning(self)) {
					handler.sendEmptyMessage(level);
				}
				Thread.sleep(INTERVAL_MS);
			}
		} catch (InterruptedException e) {
			// stopped
		} catch (Exception e) {
			MLogUtil.addErrorLog("blow recording failed: " + e);
		} finally {
			if (recorder != null) {
				try {
					recorder.stop();
				} catch (IllegalStateException e) {
				}
				recorder.release();
			}
			synchronized (this) {
				if (worker == self) {
					worker = null;
				}
			}
		}
	}
}
