// Stand-in for SpinKit's Wave (com.github.ybq:Android-SpinKit, served by no registry here):
// a loading drawable that draws five solid bars.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class Wave extends Drawable {
    private static final int BARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Wave() {
        paint.setColor(0xFFC62828);
    }

    /**
     * Draws the five bars standing still; SpinKit's Wave animates them.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float width = bounds.width() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            float left = bounds.left + i * 2 * width;
            canvas.drawRect(left, bounds.top, left + width, bounds.bottom, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
