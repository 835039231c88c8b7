// Stand-in for the ShapeRipple library's view: while visible it draws a circle that keeps
// growing from the centre and starts again, as a plain ripple.
package com.rodolfonavalon.shaperipplelibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class ShapeRipple extends View {
    private static final long PERIOD_MS = 1500;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShapeRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour and the 1500 ms period are fixed in this stub, whatever the layout sets,
        // unlike the library's view, which reads its ripple settings from attributes.
        paint.setColor(0x551565C0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float phase = (SystemClock.uptimeMillis() % PERIOD_MS) / (float) PERIOD_MS;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * phase, paint);
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
