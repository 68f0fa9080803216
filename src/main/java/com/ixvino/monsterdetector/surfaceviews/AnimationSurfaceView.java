/*
 * Surface view that draws a fixed red text once, when its surface is created. surfaceCreated locks
 * the whole canvas, runs draw, which calls onDraw, and posts the result. The other surface
 * callbacks are empty, so a change of surface size does not redraw anything.
 */
package com.ixvino.monsterdetector.surfaceviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixvino.monsterdetector.R;

public class AnimationSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private Context context;
    private SurfaceHolder holder;
    private Paint textPaint = new Paint();
    private Bitmap bmp;

    public AnimationSurfaceView(Context ctx) {
        super(ctx);
        context = ctx;

        holder = getHolder();
        holder.addCallback(this);

        // Opaque dark red at 60 px. The text baseline sits at y 50, so the upper part of the
        // glyphs can reach above the top edge.
        textPaint.setARGB(255, 200, 0, 0);
        textPaint.setTextSize(60);
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        setWillNotDraw(false);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null dirty rectangle locks the whole surface.
        Canvas c = holder.lockCanvas(null);
        draw(c);
        holder.unlockCanvasAndPost(c);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawText("Hello World!", 50, 50, textPaint);
    }
}
