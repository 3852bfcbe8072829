/*
 * Decodes a GIF from a raw resource into a Movie and sizes the view to the movie's frame. On each
 * draw it picks the frame from the time since the resource was set and draws it centred. It then
 * asks for the next animation frame, so the movie plays in a loop for as long as the view keeps
 * drawing.
 */
package com.renvora.mpos.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF from the raw resources, in a loop, centred in the view.
 */
public class GifView extends View {
    private Movie movie;
    private long start;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The stream is closed whatever decodeStream does; the clock restarts so the new movie plays
     * from its first frame, and layout is requested since its size may differ.
     */
    public void setMovieResource(int rawId) {
        InputStream in = getResources().openRawResource(rawId);
        try {
            movie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        start = SystemClock.uptimeMillis();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a decoded movie of positive width, the view measures as a plain View.
        if (movie == null || movie.width() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize lets the parent's spec cap or fix the movie's natural size.
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null) {
            return;
        }
        // A movie reporting no duration gets 1000 ms so the modulo never divides by zero; e.g.
        // 2500 ms elapsed on a 1000 ms loop shows time 500.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((SystemClock.uptimeMillis() - start) % duration));
        movie.draw(canvas, (getWidth() - movie.width()) / 2f, (getHeight() - movie.height()) / 2f);
        // Asking for another frame on every draw is what keeps the animation running.
        postInvalidateOnAnimation();
    }
}
