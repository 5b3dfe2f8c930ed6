/*
 * The playback position is currentTime, in milliseconds within one loop. onDraw derives it from
 * movieStart while playing, and setPaused(false) moves movieStart back by currentTime so play
 * resumes where it stopped. setMovie leaves paused as it was; while playing, each draw schedules
 * the next one.
 */
package io.cynoto.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

/**
 * An ImageView that can also play a GIF file (set with setMovie); without a movie it is a plain
 * ImageView. A paused movie keeps showing its current frame.
 */
public class GifView extends ImageView {

    private Movie movie;
    /**
     * Starts true, so nothing plays until setPaused(false) is called.
     */
    private boolean paused = true;
    private long movieStart;
    private int currentTime;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMovie(File file) {
        // A null or missing file clears the movie, and the view then draws as a plain ImageView.
        movie = (file != null && file.exists()) ? Movie.decodeFile(file.getAbsolutePath()) : null;
        // Zero marks "not started": the next draw while playing sets movieStart to the current
        // time.
        movieStart = 0;
        currentTime = 0;
        requestLayout();
        invalidate();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Example: paused at currentTime 300 and resumed at uptime 10000, movieStart becomes
            // 9700, so the next draw computes 300 again.
            movieStart = SystemClock.uptimeMillis() - currentTime;
        }
        invalidate();
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        // A movie reporting no duration loops over 1000 ms, so the modulo below never divides by
        // zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        if (!paused) {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            // Elapsed time wraps each loop: a duration of 800 with 2000 ms elapsed gives 400.
            currentTime = (int) ((now - movieStart) % duration);
        }
        movie.setTime(currentTime);
        // Guards the scale division against a movie reporting no size.
        int mw = Math.max(1, movie.width());
        int mh = Math.max(1, movie.height());
        // Fits the whole frame inside the view and keeps its aspect. A 200x100 view and a 100x100
        // movie give scale 1 and a 50-pixel left offset.
        float scale = Math.min(getWidth() / (float) mw, getHeight() / (float) mh);
        // A view with zero width or height would give 0, so the frame is drawn unscaled instead.
        if (scale <= 0) {
            scale = 1f;
        }
        canvas.save();
        canvas.translate((getWidth() - mw * scale) / 2f, (getHeight() - mh * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (!paused) {
            // Schedules the next frame; a paused movie is redrawn only on other invalidations.
            postInvalidateOnAnimation();
        }
    }
}
