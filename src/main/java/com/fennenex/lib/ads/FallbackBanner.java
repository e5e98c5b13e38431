package com.fennenex.lib.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.lib.BitmapCache;

public final class FallbackBanner extends View implements View.OnTouchListener, AdBanner {

    /**
     * Frame index
     */
    private int frameIndex = 0;
    /**
     * Context
     */
    private Context context;
    /**
     * Source rectangle
     */
    private static final Rect SRC_RECT = new Rect(0, 0, 0, 0);
    /**
     * Destination rectangle
     */
    private static final Rect DST_RECT = new Rect(0, 0, 0, 0);

    /**
     * Constructs the AdBanner view
     * @param ctx the context
     */
    public FallbackBanner(final Context ctx) {
        super(ctx);
        context = ctx;
        setOnTouchListener(this);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void layout(final int t, final int r, final int b) {
        super.layout(0, t, r, b);
    }

    @Override
    public boolean hasChildViews() {
        // Always reports content, since it draws its own bitmap.
        return true;
    }

    /**
     * Updates the ad to the next frame
     */
    public void nextFrame() {
        // Unbounded counter; onDraw reduces it with a modulo.
        frameIndex++;
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // "% 1" always yields index 0, so every frame draws the same bitmap.
        final Bitmap b = BitmapCache.getAdMobBitmap(frameIndex % 1);
        
        // logo must be centered
        final int width = (int)(320 * getResources().getDisplayMetrics().density);
        final int swidth = getResources().getDisplayMetrics().widthPixels;
        int offset = 0;         // if display is not wider than the banner
        if (swidth > width) {
            // Same centring as the real banner: 1080 px screen with a 640 px banner gives offset
            // 220.
            offset = swidth/2 - width/2;    // if display is wider than the banner
        }        

        // Source covers the whole bitmap; left and top stay 0.
        SRC_RECT.right = b.getWidth();
        SRC_RECT.bottom = b.getHeight();
        
        DST_RECT.left = offset;
        // Destination width comes from the dialog width, not the 320 dp banner width.
        DST_RECT.right = offset  + DialogDimens.dialogWidth;
        DST_RECT.bottom = getHeight();
        canvas.drawBitmap(b, SRC_RECT, DST_RECT, null);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Only the down event starts the activity; returning true consumes every event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.adpartner.example"));
            context.startActivity(i);
        }
        return true;
    }
}
