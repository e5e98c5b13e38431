/*
 * Draws a hue bar above a 256-row shade grid and turns touches on them into an RGB color. A bar
 * touch sets barPosition, which buildShades maps to a hueColors entry and spreads into colorMap;
 * buildGradients then turns each row's base color into a shader fading to black, and the color is
 * recomputed at the selector. A grid touch moves the selector and reads the color under it, while
 * setColor runs the reverse path through syncFromColor. Positions and shaders depend on width and
 * gridTop, which onLayout sets.
 */
package com.fennenex.app.gui.lib.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.fennenex.lib.ContextHolder;

public final class ColorGradientView extends View {

    private static final int BAR_HEIGHT = (int) (35 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    private static final int SIDE_PADDING = (int) (10 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    private static final int BAR_GAP = (int) (10 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    /**
     * The grid is one pixel per row, so its 256 rows add 256 pixels below the bar and gap.
     */
    public static final int TOTAL_HEIGHT = BAR_HEIGHT + BAR_GAP + 256;
    private Paint paint;
    private float barPosition;
    private Shader barShader;
    private int selectorX;
    private int selectorY;
    private final int[] hueColors;
    /**
     * Holds 256 rows of 256 entries at index row * 256 + lightness; the lookups below by row alone
     * read indexes 0 to 255, which is row 0.
     */
    private int[] colorMap;
    private Shader[] gradients;
    private int width;
    private int height;
    private int barTop;
    private int gridTop;
    private ColorListener listener;
    private boolean draggingBar;
    private boolean draggingGrid;
    private int[] rowColors;
    private int color;

    public ColorGradientView(Context context, ColorListener listener, int initialColor) {
        super(context);
        barPosition = 0;
        selectorX = 0;
        selectorY = 0;
        hueColors = new int[258];
        colorMap = new int[65536];
        gradients = new Shader[256];
        rowColors = new int[256];
        barTop = -1;
        gridTop = -1;
        draggingBar = false;
        draggingGrid = false;
        int index = 0;
        this.listener = listener;
        buildShades();
        color = initialColor;
        // Six ramps of 43 steps (0 to 252 by 6) fill all 258 slots, running red, magenta, blue,
        // cyan, green, yellow and back toward red.
        for (float i = 0; i < 255; i += 6) {
            hueColors[index] = Color.rgb(255, 0, (int) i);
            index++;
        }
        for (float i = 0; i < 255; i += 6) {
            hueColors[index] = Color.rgb(255 - (int) i, 0, 255);
            index++;
        }
        for (float i = 0; i < 255; i += 6) {
            hueColors[index] = Color.rgb(0, (int) i, 255);
            index++;
        }
        for (float i = 0; i < 255; i += 6) {
            hueColors[index] = Color.rgb(0, 255, 255 - (int) i);
            index++;
        }
        for (float i = 0; i < 255; i += 6) {
            hueColors[index] = Color.rgb((int) i, 255, 0);
            index++;
        }
        for (float i = 0; i < 255; i += 6) {
            hueColors[index] = Color.rgb(255, 255 - (int) i, 0);
            index++;
        }
        buildGradients();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12);
    }

    /**
     * Shades must be rebuilt before the color is read from colorMap, and gradients after it, since
     * the gradients copy colorMap's entries.
     */
    private void moveBar(float x) {
        barPosition = x - (float) SIDE_PADDING;
        buildShades();
        int baseX = selectorX - (int) SIDE_PADDING;
        int baseY = selectorY - (int) gridTop;
        int baseColor = colorMap[baseY];
        // Lightness falls from 255 at the grid's left edge toward 0 at its right; over a 500-pixel
        // span, baseX 250 gives 255 - (int) 127.5 = 128.
        int lightness = 255 - (int) ((baseX * 255) / (float) (width - SIDE_PADDING * 2));
        // Scales the base color by lightness/255 to match the row's fade to black: (255, 127, 127)
        // at lightness 128 gives (128, 63, 63).
        color = Color.rgb(Color.red(baseColor) * lightness / 255,
                Color.green(baseColor) * lightness / 255, lightness * Color.blue(baseColor) / 255);
        buildGradients();
        invalidate();
    }

    /**
     * Keeps raw view coordinates, so the padding and gridTop are subtracted before the lookup; hue
     * and shaders stay as they are.
     */
    private void moveSelector(float x, float y) {
        selectorX = (int) x;
        selectorY = (int) y;
        int baseX = selectorX - (int) SIDE_PADDING;
        int baseY = selectorY - (int) gridTop;
        int baseColor = colorMap[baseY];
        int lightness = 255 - (int) ((baseX * 255) / (float) (width - SIDE_PADDING * 2));
        color = Color.rgb(Color.red(baseColor) * lightness / 255,
                Color.green(baseColor) * lightness / 255, lightness * Color.blue(baseColor) / 255);
        invalidate();
    }

    private void syncFromColor() {
        float[] hueLightness = new float[3];
        Color.colorToHSV(color, hueLightness);
        // Slot 0 of the HSV result is hue, 0 to 360; the bar is mirrored, so hue 0 maps to 255 and
        // hue 120 to about 169.7, and the next line scales that to the bar's pixel width.
        barPosition = 255.0f - hueLightness[0] * 256.0f / 360.0f;
        barPosition = (int) (barPosition * (((float) (width - SIDE_PADDING * 2)) / 256.0f));
        buildShades();
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int closestRow = 0;
        int closestMatch = Integer.MAX_VALUE;
        int lightness = 0;
        // Search the shade grid for the entry nearest to the current color
        for (int row = 0; row < 256; row++) {
            int baseColor = colorMap[row];
            for (int l = 0; l < 256; l++) {
                int testRed = Math.round(Color.red(baseColor) * l / 255.0f);
                int testGreen = Math.round(Color.green(baseColor) * l / 255.0f);
                int testBlue = Math.round(Color.blue(baseColor) * l / 255.0f);
                // Rounded RGB distance; the strict less-than keeps the first minimum, so ties go
                // to the lowest row, then the lowest l.
                int match = (int) Math.round(Math.sqrt((red - testRed) * (red - testRed) + (green - testGreen) * (green - testGreen) + (blue - testBlue) * (blue - testBlue)));
                if (match < closestMatch) {
                    closestMatch = match;
                    closestRow = row;
                    lightness = l;
                }
            }
        }
        selectorY = closestRow + gridTop;
        // Inverts moveSelector: lightness 255 lands at the left padding and lightness 0 near the
        // right edge.
        selectorX = SIDE_PADDING + (int) ((255 - lightness) * (((float) (width - SIDE_PADDING * 2)) / 256.0f));
        buildGradients();
    }

    /**
     * Maps barPosition over the bar's width to a hueColors index from 0 to 255. Row 0 blends white
     * into that hue as lightness rises, so for red, entry 128 has green and blue of 255 - 255 *
     * 128 / 255 = 127; each later row scales row 0 by (255 - row) / 255, reaching black at row
     * 255.
     */
    private void buildShades() {
        int hue = (int) (255 * barPosition / (width - SIDE_PADDING * 2));
        hue = hueColors[hue];
        int index = 0;
        for (int row = 0; row < 256; row++) {
            for (int lightness = 0; lightness < 256; lightness++) {
                if (row == 0) {
                    colorMap[index] = Color.rgb(255 - (255 - Color.red(hue)) * lightness / 255,
                            255 - (255 - Color.green(hue)) * lightness / 255, 255 - (255 - Color.blue(hue)) * lightness / 255);
                    rowColors[lightness] = colorMap[index];
                } else {
                    colorMap[index] = Color.rgb((255 - row) * Color.red(rowColors[lightness]) / 255,
                            (255 - row) * Color.green(rowColors[lightness]) / 255, (255 - row) * Color.blue(rowColors[lightness]) / 255);
                }
                index++;
            }
        }
    }

    /**
     * Each shader spans the padded width, so it must be rebuilt whenever colorMap or width
     * changes.
     */
    private void buildGradients() {
        for (int row = 0; row < 256; row++) {
            int[] colors = new int[]{colorMap[row], Color.BLACK};
            gradients[row] = new LinearGradient(SIDE_PADDING, 0, width - SIDE_PADDING, 0, colors, null, Shader.TileMode.REPEAT);
        }
    }

    public final int getColor() {
        return color;
    }

    /**
     * Moves the bar and selector to the new color without calling the listener.
     */
    public final void setColor(int color) {
        this.color = color;
        syncFromColor();
        invalidate();
    }

    protected final void onDraw(Canvas canvas) {
        int right = width - SIDE_PADDING;
        paint.setShader(barShader);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(SIDE_PADDING, barTop, right, barTop + BAR_HEIGHT, paint);
        paint.setShader(null);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(3);
        canvas.drawLine(SIDE_PADDING + barPosition, barTop, SIDE_PADDING + barPosition, barTop + BAR_HEIGHT, paint);
        for (int i = 0; i < 256; i++) {
            paint.setShader(gradients[i]);
            int y = gridTop + i;
            canvas.drawLine(SIDE_PADDING, y, right, y, paint);
        }
        paint.setShader(null);
        // Both coordinates start at 0, so the circle stays hidden until a sync or a touch places
        // it.
        if (selectorX != 0 && selectorY != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(selectorX, selectorY, 10, paint);
        }
    }

    /**
     * Runs only when the bounds change, then rebuilds the hue bar shader and repositions both
     * markers for the new width.
     */
    protected final void onLayout(boolean c, int l, int t, int r, int b) {
        if (c) {
            width = r - l;
            height = b - t;
            gridTop = BAR_GAP + BAR_HEIGHT;
            barTop = 0;
            barShader = new LinearGradient(SIDE_PADDING, 0, width - SIDE_PADDING * 2, 1, hueColors, null, Shader.TileMode.REPEAT);
            syncFromColor();
        }
    }

    public final boolean onTouchEvent(MotionEvent e) {
        // The bar and grid cannot overlap, since the grid starts BAR_GAP below the bar, so a press
        // starts at most one drag; the strict bounds ignore touches exactly on an edge.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            float x = e.getX();
            float y = e.getY();
            int right = width - SIDE_PADDING;
            if (x > SIDE_PADDING && x < right && y > barTop && y < barTop + BAR_HEIGHT) {
                draggingBar = true;
                moveBar(x);
                listener.onColorChanged(color);
            }
            if (x > SIDE_PADDING && x < right && y > gridTop && y < height) {
                draggingGrid = true;
                moveSelector(x, y);
                listener.onColorChanged(color);
            }
            return true;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            float x = e.getX();
            float y = e.getY();
            int right = width - SIDE_PADDING;
            // A bar drag checks only x, so the finger may leave the bar vertically; a grid drag
            // must stay inside the grid.
            if (x > SIDE_PADDING && x < right && draggingBar) {
                moveBar(x);
                listener.onColorChanged(color);
            }
            if (x > SIDE_PADDING && x < right && y > gridTop && y < height && draggingGrid) {
                moveSelector(x, y);
                listener.onColorChanged(color);
            }
            return true;
        } else if (e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_UP) {
            // Ending both drags means later moves change nothing until the next press.
            draggingGrid = false;
            draggingBar = false;
            return true;
        }
        // Every action returns true so the view keeps receiving the rest of the gesture.
        return true;
    }

}
