package com.fennenex.app.gui.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.stats.SummaryData;

import java.util.Vector;

/**
 * View, which shows a graph with a set of glucose data.
 */
public final class DataGraph extends View
{
	
	/**
	 * Paint of the grid.
	 */
	private static final Paint gridPaint;
	
	/**
	 * Paint of the target range markers.
	 */
	private static final Paint targetPaint;
	
	/**
	 * Paint of the points.
	 */
	private static final Paint pointPaint;
	
	/**
	 * Create the paints.
	 */
	static
	{
		// The three paints are static, so every DataGraph instance shares them, and a colour set
		// by one instance applies to all.
		gridPaint = new Paint();
		
		targetPaint = new Paint();
		
		pointPaint = new Paint();
	}
	
	/**
	 * Width of a column.
	 */
	public static final int columnWidth;
	
	/**
	 * Static initialization block.
	 */
	static
	{
		// This runs when the class is loaded, so ContextHolder must already hold a context by
		// then. The width scales 30 density-independent pixels by the display density, e.g. 30 *
		// 1.5 = 45 pixels.
		Context context = ContextHolder.getAnyContext();

		columnWidth = (int)(30.0f * context.getResources().getDisplayMetrics().density);
	}
	
	/**
	 * Height of the bottom margin, where the time labels appear.
	 */
	public static final int bottomMargin;
	
	/**
	 * Static initialization block.
	 */
	static
	{
		Context context = ContextHolder.getAnyContext();
		
		// Scaled by density like columnWidth, e.g. 18 * 2.0 = 36 pixels at density 2.
		bottomMargin = (int)(18.0f * context.getResources().getDisplayMetrics().density);
	}
	
	/**
	 * Top of the grid.
	 */
	private static final float gridTop;
	
	/**
	 * Static initialization block.
	 */
	static
	{
		Context context = ContextHolder.getAnyContext();
		
		gridTop = 2.0f * context.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Bounds of the bitmap to draw.
	 */
	protected static final Rect bitmapBounds;
	
	/**
	 * Bounds of the view in which to draw the bitmap.
	 */
	protected static final Rect drawBounds;
	
	/**
	 * Static initialization block.
	 */
	static
	{
		// The source rectangle covers the whole cached graph bitmap, which must already be
		// available from BitmapCache when this class loads.
		bitmapBounds = new Rect(0, 0, BitmapCache.getStatGraph().getWidth(), BitmapCache.getStatGraph().getHeight());

		// Only right and bottom are changed later, in onDraw. The rectangle is static, so all
		// instances share and overwrite it.
		drawBounds = new Rect(0, 0, 0, 0);
	}
	
	/**
	 * Value scale to use.
	 */
	private float valueScale;
	
	/**
	 * Data set to show.
	 */
	private SummaryData dataSet;
	
	/**
	 * List of x positions at which to draw the vertical grid lines.
	 */
	private Vector xPositions;
	
	/**
	 * Context object.
	 */
	private Context context;

    /**
     * Called after the labels were updated; has no effect.
     */
    public static void warmUp()
    {
    }
	
	/**
	 * Constructs a new graph view.<br>
	 * <br>
	 * @param context The context.
	 */
	public DataGraph(Context context)
	{
		super(context);
		
		// Remember the context.
		this.context = context;
		
		// Set the background color of the view.
		this.setBackgroundColor(0xFF333333);
		
		// Set the colors of the grid and the target range markers.
		DataGraph.gridPaint.setColor(0xFF3C3C3C);
		// These colours are written into the shared static paints each time a graph is
		// constructed.
		DataGraph.targetPaint.setColor(0x4000FF80);
		DataGraph.targetPaint.setStrokeWidth(1.0f);
	}
	
	/**
	 * Set the value scale for this graph.<br>
	 * <br>
	 * @param valueScale The value scale in mg/dl.
	 */
	public final void setValueScale(float valueScale)
	{
		// Used as the divisor for the vertical zoom in onDraw. It must be non-zero before a data
		// set is drawn.
		this.valueScale = valueScale;
	}
	
	/**
	 * Set the data set to show within the graph.<br>
	 * <br>
	 * @param dataSet The data set to show.
	 */
	public final void setDataSet(SummaryData dataSet)
	{
		this.dataSet = dataSet;
	}
	
	/**
	 * Set the x positions at which to draw the vertical grid lines.<br>
	 * <br>
	 * @param xPositions Vector containing the x positions.
	 */
	public final void setXPositions(Vector xPositions)
	{
		this.xPositions = xPositions;
	}
	
	/**
	 * Callback which is called when the view should redraw itself.<br>
	 * <br>
	 * @param canvas The canvas to draw onto.
	 */
	@Override
	public final void onDraw(Canvas canvas)
	{
		// Get the graph.
		Bitmap graph = BitmapCache.getStatGraph();
		
		// Set up the drawing bounds.
		drawBounds.right = this.getWidth();
		// Stretches the whole bitmap to the current view size on every draw.
		drawBounds.bottom = this.getHeight();
		
		// Draw the graph.
		canvas.drawBitmap(graph, DataGraph.bitmapBounds, DataGraph.drawBounds, (Paint)null);
		
		// Get a vertical scale.
		float yScale = (float)this.getHeight() / (float)DataGraph.bitmapBounds.bottom;
		// These factors map bitmap coordinates to view pixels, so the margins scale with the drawn
		// bitmap rather than with the screen.
		float xScale = (float)this.getWidth() / (float)DataGraph.bitmapBounds.right;

		// Calculate the bottom position of the grid.
		float bottom = (float)this.getHeight() - DataGraph.bottomMargin * yScale;
		// The first column is reserved for the axis labels, so points and target lines start to
		// the right of it.
		float left = DataGraph.columnWidth * xScale;
		
		// If a data set is available, then into all the fun:
		if (this.dataSet != null)
		{
			// Draw the grid:
			// Draw the columns of the grid.
			for (int i = 1; i < this.xPositions.size(); i++)
			{
				// Index 0 is skipped, so no grid line is drawn at the left edge of the data area.
				// This requires setXPositions to have been called with Float elements before the
				// first draw that has data.
				float x = (Float)this.xPositions.elementAt(i);
				
				canvas.drawLine(x, bottom, x, DataGraph.gridTop, DataGraph.gridPaint);
			}

			// If a data set is available, then draw the points:
			if (this.dataSet != null && this.dataSet.getReadings().size() > 0)
			{
				// Get the bottom position of the graph.
				float baseY = (float)this.getHeight() - DataGraph.bottomMargin * yScale;
				
				// Calculate the zoom factors for x and y.
				float xZoom = ((float)this.getWidth() - left) / 1440.0f;
				// A reading equal to valueScale maps to y = 0, the top of the view. A reading of 0
				// maps to baseY.
				float yZoom = baseY / this.valueScale;
				
				// Draw the target range markers for the lower border.
				float y = baseY - ProfileSettings.getInstance(this.context).getTargetRangeMin() * yZoom;
				// One day of 1440 minutes spans from left to the view width, e.g. with a width of
				// 480 and left of 45, one minute is (480 - 45) / 1440, about 0.3 pixels.
				float right = this.getWidth();
				canvas.drawLine(left, y, right, y, DataGraph.targetPaint);

				// Draw the target range markers for the upper border.
				y = baseY - ProfileSettings.getInstance(this.context).getTargetRangeMax() * yZoom;
				canvas.drawLine(left, y, right, y, DataGraph.targetPaint);
				
				// Use some values for further calculations.
				Vector readings = this.dataSet.getReadings();
				Vector timestamps = this.dataSet.getTimestamps();
				
				// Loop over all readings.
				for (int i = 0; i < readings.size(); i++)
				{
					// Get the time.
					int time = (int)((Long)timestamps.elementAt(i) % 10000);
					
					// Only the last four digits of the timestamp are kept and read as HHMM, e.g.
					// 1435 becomes 14 * 60 + 35 = 875 minutes.
					int minutes = (time / 100) * 60 + (time % 100);
					
					// Calculate the pixel positions.
					float x = left + (float)minutes * xZoom;
					float value = (Float)readings.elementAt(i);
					 // Readings and timestamps are read by the same index, so both vectors must be
					 // the same length.
					 y = baseY - value * yZoom;
					
					// Get the reference value.
					int refValue = (int)value;
					
					int category;
					
					// The bounds are inclusive: a value equal to the minimum counts as low, and a
					// value equal to the maximum counts as in range. The value is truncated to an
					// int before the comparison.
					if (refValue <= ProfileSettings.getInstance(this.context).getTargetRangeMin())
					{
						category = 0;
					}
					else if (refValue <= ProfileSettings.getInstance(this.context).getTargetRangeMax())
					{
						category = 1;
					}
					else if (refValue <= 200)
					{
						// Values above the target maximum up to 200 get their own category.
						// Anything above 200 falls into the last one.
						category = 2;
					}
					else
					{
						category = 3;
					}
					
					// Set the color.
					if (category == 0)
					{
						DataGraph.pointPaint.setColor(0xFFFFFF00);
					}
					else if (category == 1)
					{
						DataGraph.pointPaint.setColor(0xFF00FF00);
					}
					else if (category == 2)
					{
						DataGraph.pointPaint.setColor(0xFFFF8000);
					}
					else if (category == 3)
					{
						DataGraph.pointPaint.setColor(0xFFFF0000);
					}
					
					// Draw the point.
					canvas.drawCircle(x, y, 2.0f, DataGraph.pointPaint);					
				}
			
			}
			
		}
		
	}
	
}
