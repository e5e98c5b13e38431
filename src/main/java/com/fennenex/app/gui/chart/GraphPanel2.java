package com.fennenex.app.gui.chart;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fennenex.app.config.ImageDimens;
import com.fennenex.app.gui.lib.SlantedTextView;
import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.stats.SummaryData;
import com.fennenex.lib.time.TimeUtils;

import java.util.Iterator;
import java.util.Vector;

/**
 * View, which shows the points for the summary view.
 */
public final class GraphPanel2 extends BaseSummaryView
{
	/**
	 * Width of the labels.
	 */
	private static final int labelWidth;
	
	/**
	 * Static initialization block.
	 */
	static
	{
		// Like the other sizes in this file, this is fixed at class load from the density of
		// whatever context ContextHolder holds.
		Context context = ContextHolder.getAnyContext();
		
		labelWidth = (int)(56.0f * context.getResources().getDisplayMetrics().density);
	}
	
	/**
	 * Height of a row.
	 */
	private static final int rowHeight;
	
	/**
	 * Static initialization block.
	 */
	static
	{
		Context context = ContextHolder.getAnyContext();
		
		rowHeight = (int)(50.0f * context.getResources().getDisplayMetrics().density);
	}
	
	/**
	 * Height of the labels.
	 */
	private static final int labelHeight;
	
	/**
	 * Static initialization block.
	 */
	static
	{
		Context context = ContextHolder.getAnyContext();
		
		labelHeight = (int)(20.0f * context.getResources().getDisplayMetrics().density);
	}
	
	/**
	 * Flag which determines if the graph view should have a header area.
	 */
	private boolean hasHeader;
	
	/**
	 * The header of this view.
	 */
	private ReadingRow header;
	
	/**
	 * Zoom factor to use.
	 */
	private float zoom;
	
	/**
	 * Left position of the graph.
	 */
	private int graphLeft;
	
	/**
	 * Width of the graph view.
	 */
	private int graphWidth;
	
	/**
	 * The graph to be shown.
	 */
	private DataGraph graph;

	/**
	 * Label of the 1st time marker.
	 */
	private SlantedTextView timeLabel1;
	
	/**
	 * Label of the 2nd time marker.
	 */
	private SlantedTextView timeLabel2;
	
	/**
	 * Label of the 3rd time marker.
	 */
	private SlantedTextView timeLabel3;
	
	/**
	 * Label of the 4th time marker.
	 */
	private SlantedTextView timeLabel4;
	
	/**
	 * Label of the 5th time marker.
	 */
	private SlantedTextView timeLabel5;
	
	/**
	 * Label of the 6th time marker.
	 */
	private SlantedTextView timeLabel6;
	
	/**
	 * Label of the 7th time marker.
	 */
	private SlantedTextView timeLabel7;
	
	/**
	 * Label of the 8th time marker.
	 */
	private SlantedTextView timeLabel8;
	
	/**
	 * Label of the 9th time marker.
	 */
	private SlantedTextView timeLabel9;
	
    /**
     * Label of the 1st axis marker.
     */
	private TextView axisLabel1;
    
    /**
     * Label of the 2nd axis marker.
     */
	private TextView axisLabel2;
	
    /**
     * Label of the 3rd axis marker.
     */
	private TextView axisLabel3;
	
    /**
     * Label of the 4th axis marker.
     */
	private TextView axisLabel4;
	
    /**
     * Label of the 5th axis marker.
     */
	private TextView axisLabel5;
	
	/**
	 * Vector containing all the labels.
	 */
	private Vector timeLabels;
	
	/**
	 * Vector, which contains the marker positions.
	 */
	private Vector markerPositions;
	
	/**
	 * Data set.
	 */
	private SummaryData dataSet;
	
	/**
	 * Context object.
	 */
	private Context context;
	
	/**
	 * Constructor.<br>
	 * <br>
	 * @param context        The current context.
	 * @param mainMenuAction The click listener passed on to the header.
	 */
	public GraphPanel2(Context context, View.OnClickListener mainMenuAction)
	{
		// Call constructor of superclass.
		super(context);
		
		// Remember the context.
		this.context = context;
		
		// Set graph dimension variables to a useful standard value.
		this.graphLeft = -1;
		// A value of -1 marks the graph as not yet laid out. updateLabels uses these fields, so
		// marker positions are meaningful only after onLayout has run.
		this.graphWidth = -1;
		
		this.zoom = 1.0f;
		
		// Create a header.
		this.hasHeader = true;

		// Set the background color of the view.
		this.setBackgroundColor(0xFF333333);

		// Create a header.
		this.header = new ReadingRow(context, mainMenuAction, 2);
		
		// Create the graph view.
		this.graph = new DataGraph(context);
		
		// Create the labels for the time.
		this.timeLabel1 = new SlantedTextView(context);
		this.timeLabel2 = new SlantedTextView(context);
		this.timeLabel3 = new SlantedTextView(context);
		this.timeLabel4 = new SlantedTextView(context);
		this.timeLabel5 = new SlantedTextView(context);
		this.timeLabel6 = new SlantedTextView(context);
		this.timeLabel7 = new SlantedTextView(context);
		this.timeLabel8 = new SlantedTextView(context);
		this.timeLabel9 = new SlantedTextView(context);
		
		// All nine time labels share the same size and right/top alignment, so the text ends at
		// the position each label is given.
		this.timeLabel1.setTextSize(10);
		this.timeLabel1.setGravity(Gravity.RIGHT | Gravity.TOP);
		this.timeLabel2.setTextSize(10);
		this.timeLabel2.setGravity(Gravity.RIGHT | Gravity.TOP);
		this.timeLabel3.setTextSize(10);
		this.timeLabel3.setGravity(Gravity.RIGHT | Gravity.TOP);
		this.timeLabel4.setTextSize(10);
		this.timeLabel4.setGravity(Gravity.RIGHT | Gravity.TOP);
		this.timeLabel5.setTextSize(10);
		this.timeLabel5.setGravity(Gravity.RIGHT | Gravity.TOP);
		this.timeLabel6.setTextSize(10);
		this.timeLabel6.setGravity(Gravity.RIGHT | Gravity.TOP);
		this.timeLabel7.setTextSize(10);
		this.timeLabel7.setGravity(Gravity.RIGHT | Gravity.TOP);
		this.timeLabel8.setTextSize(10);
		this.timeLabel8.setGravity(Gravity.RIGHT | Gravity.TOP);
		this.timeLabel9.setTextSize(10);
		this.timeLabel9.setGravity(Gravity.RIGHT | Gravity.TOP);
		
		// Create the labels for the axis.
		this.axisLabel1 = new TextView(context);
		this.axisLabel2 = new TextView(context);
		this.axisLabel3 = new TextView(context);
		this.axisLabel4 = new TextView(context);
		this.axisLabel5 = new TextView(context);

		this.axisLabel1.setTextSize(10);
		this.axisLabel1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		this.axisLabel2.setTextSize(10);
		this.axisLabel2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		this.axisLabel3.setTextSize(10);
		this.axisLabel3.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		this.axisLabel4.setTextSize(10);
		this.axisLabel4.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		this.axisLabel5.setTextSize(10);
		this.axisLabel5.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		// Create the time labels vector.
		this.timeLabels = new Vector();
		// The order in this vector is the order in which updateLabels and refresh assign the
		// times: index 0 gets the first time.
		this.timeLabels.add(this.timeLabel1);
		this.timeLabels.add(this.timeLabel2);
		this.timeLabels.add(this.timeLabel3);
		this.timeLabels.add(this.timeLabel4);
		this.timeLabels.add(this.timeLabel5);
		this.timeLabels.add(this.timeLabel6);
		this.timeLabels.add(this.timeLabel7);
		this.timeLabels.add(this.timeLabel8);
		this.timeLabels.add(this.timeLabel9);
		
		// Add all views to this view.
		this.addView(this.header);
		// The order here is the drawing order, so the labels are drawn over the graph.
		this.addView(this.graph);
		this.addView(this.timeLabel1);
		this.addView(this.timeLabel2);
		this.addView(this.timeLabel3);
		this.addView(this.timeLabel4);
		this.addView(this.timeLabel5);
		this.addView(this.timeLabel6);
		this.addView(this.timeLabel7);
		this.addView(this.timeLabel8);
		this.addView(this.timeLabel9);
		this.addView(this.axisLabel1);
		this.addView(this.axisLabel2);
		this.addView(this.axisLabel3);
		this.addView(this.axisLabel4);
		this.addView(this.axisLabel5);
	}
	
	/**
	 * Update the labels.
	 */
	public final void updateLabels()
	{
		// If no data set is available, then do nothing:
		if (this.dataSet == null)
		{
			// Without a data set the axis labels, scale and marker positions keep their previous
			// state.
			return;
		}
		
		// Update the header of the graph.
		if (this.hasHeader)
		{
			this.header.refreshValues();
		}
		
		float[] scaleRef = new float[1];
		scaleRef[0] = 0;
		
		// Find out the value scale, which we need in order to show
		// the points correctly.
		Vector readings = this.dataSet.getReadings();
		
		// Starting at -1 means an empty reading list selects the smallest scale of 300.
		float max = -1;
		
		// Get the maximum value.
		for (int i = 0; i < readings.size(); i++)
		{
			// Readings must be Float objects; any other type makes this cast throw.
			if ((Float)readings.elementAt(i) > max)
			{
				max = (Float)readings.elementAt(i);
			}
		}
		
		// Determine the maximum that is appropriate:
		// 0-300
		if (max <= 300)
		{
			// We use 300 as absolute maximum.
			scaleRef[0] = 300;
			
			// Set the labels.
			if (ProfileSettings.getInstance(this.context).getGlucoseUnit() == 0)
			{
				// The five labels sit at one sixth to five sixths of the scale, e.g. 300 / 6 = 50,
				// 100, up to 250. Any other unit setting shows the same steps divided by about 18,
				// with a comma as the decimal sign.
				this.axisLabel1.setText("50");
				this.axisLabel2.setText("100");
				this.axisLabel3.setText("150");
				this.axisLabel4.setText("200");
				this.axisLabel5.setText("250");
			}
			else
			{
				this.axisLabel1.setText("2,77");
				this.axisLabel2.setText("5,55");
				this.axisLabel3.setText("8,32");
				this.axisLabel4.setText("11,1");
				this.axisLabel5.setText("13,87");
			}
		}
		
		// 300-360
		else if (max <= 360)
		{
			// We use 360 as absolute maximum.
			scaleRef[0] = 360;

			// Set the labels.
			if (ProfileSettings.getInstance(this.context).getGlucoseUnit() == 0)
			{
				// For a scale of 360 the labels are 360 / 6 = 60 apart.
				this.axisLabel1.setText("60");
				this.axisLabel2.setText("120");
				this.axisLabel3.setText("180");
				this.axisLabel4.setText("240");
				this.axisLabel5.setText("300");
			}
			else
			{
				this.axisLabel1.setText("3,33");
				this.axisLabel2.setText("6,66");
				this.axisLabel3.setText("9,99");
				this.axisLabel4.setText("13,32");
				this.axisLabel5.setText("16,65");
			}
		}
		
		// 360-420
		else if (max <= 420)
		{
			// We use 420 as absolute maximum.
			scaleRef[0] = 420;
			
			// Set the labels.
			if (ProfileSettings.getInstance(this.context).getGlucoseUnit() == 0)
			{
				this.axisLabel1.setText("70");
				this.axisLabel2.setText("140");
				this.axisLabel3.setText("210");
				this.axisLabel4.setText("280");
				this.axisLabel5.setText("350");
			}
			else
			{
				this.axisLabel1.setText("3,88");
				this.axisLabel2.setText("7,77");
				this.axisLabel3.setText("11,65");
				this.axisLabel4.setText("15,54");
				this.axisLabel5.setText("19,42");
			}
		}
		
		// 420-510
		else if (max <= 510)
		{
			// We use 510 as absolute maximum.
			scaleRef[0] = 510;
			
			// Set the labels.
			if (ProfileSettings.getInstance(this.context).getGlucoseUnit() == 0)
			{
				// For a scale of 510 the labels are 510 / 6 = 85 apart.
				this.axisLabel1.setText("85");
				this.axisLabel2.setText("170");
				this.axisLabel3.setText("255");
				this.axisLabel4.setText("340");
				this.axisLabel5.setText("425");
			}
			else
			{
				this.axisLabel1.setText("4,72");
				this.axisLabel2.setText("9,43");
				this.axisLabel3.setText("14,15");
				this.axisLabel4.setText("18,87");
				this.axisLabel5.setText("23,59");
			}
		}
		
		// 510-600:
		else if (max <= 600)
		{
			// We use 600 as absolute maximum.
			scaleRef[0] = 600;
						
			// Set the labels.
			if (ProfileSettings.getInstance(this.context).getGlucoseUnit() == 0)
			{
				this.axisLabel1.setText("100");
				this.axisLabel2.setText("200");
				this.axisLabel3.setText("300");
				this.axisLabel4.setText("400");
				this.axisLabel5.setText("500");
			}
			else
			{
				this.axisLabel1.setText("5,55");
				this.axisLabel2.setText("11,1");
				this.axisLabel3.setText("16,65");
				this.axisLabel4.setText("22,2");
				this.axisLabel5.setText("27,75");
			}
		}
		
		// 600-720:
		else if (max <= 720)
		{
			// We use 720 as absolute maximum.
			scaleRef[0] = 720;
			
			// Set the labels.
			if (ProfileSettings.getInstance(this.context).getGlucoseUnit() == 0)
			{
				this.axisLabel1.setText("120");
				this.axisLabel2.setText("240");
				this.axisLabel3.setText("360");
				this.axisLabel4.setText("480");
				this.axisLabel5.setText("600");
			}
			else
			{
				this.axisLabel1.setText("6,66");
				this.axisLabel2.setText("13,32");
				this.axisLabel3.setText("19,98");
				this.axisLabel4.setText("26,64");
				this.axisLabel5.setText("33,3");
			}
		}
		
		// 720-900:
		else if (max <= 900)
		{
			// We use 900 as absolute maximum.
			scaleRef[0] = 900;
			
			// Set the labels.
			if (ProfileSettings.getInstance(this.context).getGlucoseUnit() == 0)
			{
				this.axisLabel1.setText("150");
				this.axisLabel2.setText("300");
				this.axisLabel3.setText("450");
				this.axisLabel4.setText("600");
				this.axisLabel5.setText("750");
			}
			else
			{
				this.axisLabel1.setText("8,32");
				this.axisLabel2.setText("16,65");
				this.axisLabel3.setText("24,97");
				this.axisLabel4.setText("33,3");
				this.axisLabel5.setText("41,62");
			}
		}
		
		// 900-1200:
		else
		{
			// We use 1200 as absolute maximum.
			scaleRef[0] = 1200;
			
			// Set the labels.
			if (ProfileSettings.getInstance(this.context).getGlucoseUnit() == 0)
			{
				// Any maximum above 900, however large, uses this top scale, so readings above
				// 1200 are drawn above the top of the graph.
				this.axisLabel1.setText("200");
				this.axisLabel2.setText("400");
				this.axisLabel3.setText("600");
				this.axisLabel4.setText("800");
				this.axisLabel5.setText("1000");
			}
			else
			{
				this.axisLabel1.setText("11,1");
				this.axisLabel2.setText("22,2");
				this.axisLabel3.setText("33,3");
				this.axisLabel4.setText("44,4");
				this.axisLabel5.setText("55,5");
			}
		}
		
		// Set the value scale.
		this.graph.setValueScale(scaleRef[0]);
		
		// Set the data set.
		this.graph.setDataSet(this.dataSet);
		
		// Calculate the marker positions.
		int width = this.graphWidth;
		// These come from the last onLayout run. Before that they are -1, which gives wrong
		// positions.
		int startOffset = this.graphLeft;
		
		// Each of the nine labels is advanced by 300 in the value passed to TimeUtils.formatTime.
		int sizeOfOneHour = 300;
		
		// The markers divide the graph area right of the first column
		// into 8 equal parts; the labels are shifted left by their width.
		float angle1 = (float)width - DataGraph.columnWidth * this.zoom;
		// Every label is shifted left by the width of the first label, so its right-aligned text
		// ends at its marker. All labels are assumed to have that same width.
		float angle2 = -((SlantedTextView)this.timeLabels.firstElement()).getWidth();
		float startAngle1 = angle2;
		this.markerPositions = new Vector();
		// For example, with a graph width of 480, a columnWidth of 45 and a zoom of 1, each of the
		// 8 steps is (480 - 45) / 8 = 54.375 pixels.
		float alphaStepSize = angle1 / 8;
		int time = 0;
		float alpha = DataGraph.columnWidth * this.zoom;
		int x2 = startOffset;
		x2 += (int)(DataGraph.columnWidth * this.zoom);
		// Nine markers span the 8 steps, from the left edge of the data area to the right edge of
		// the graph.
		for (int i = 0; i < 9; i++)
		{
			// Store position of the points.
			this.markerPositions.add(alpha);
			
			// Layout and add the label.
			SlantedTextView label = (SlantedTextView)this.timeLabels.elementAt(i);
			
			// The label keeps its current top, bottom and width. Only its horizontal position
			// moves.
			int left = label.getLeft();
			int top = label.getTop();
			int right = label.getRight();
			int bottom = label.getBottom();
			
			// Adding 0.5 before the int cast rounds positive offsets to the nearest pixel.
			int labelLeft = (int)(0.5f + startAngle1) + x2;
			label.layout(labelLeft, top, right - left + labelLeft, bottom);
			
			String tString = TimeUtils.formatTime((int)time, this.context);
			
			time += sizeOfOneHour;
			
			label.setText(tString);
			
			alpha += alphaStepSize;
			startAngle1 += alphaStepSize;
		}
		
		// Set the X positions at which to draw the vertical grid lines.
		this.graph.setXPositions(this.markerPositions);
		
		// Perform a "warmup" on the data graph view.
		DataGraph.warmUp();
	}
	
	/**
	 * Set the data set to show.<br>
	 * <br>
	 * @param dataSet The data set to show.
	 */
	public final void setDataSet(SummaryData dataSet)
	{
		// Remember the data set.
		this.dataSet = dataSet;
		
		// Update the views.
		if (this.hasHeader)
		{
			// The header receives the data set at once, while the axis labels and the graph only
			// receive it on the next updateLabels call.
			this.header.setData(dataSet);
		}
	}
	
	/**
	 * Callback which is called, if the view has to refresh itself.
	 */
	@Override
	public final void refresh()
	{
		// Refresh header.
		if (this.hasHeader)
		{
			this.header.refresh();
		}
		
		// If the display settings flag is set, then update time labels:
		if (DisplaySettings.getInstance().isBackup())
		{
			// Update all labels.
			this.updateLabels();
			
			// This uses the same step of 300 as updateLabels, so both produce the same label
			// texts.
			int time = 0;
			int hoursBetweenEachLabel = 5 * 60;
			
			// Loop over all labels.
			for (int i = 0; i < 9; i++)
			{
				// Get the next label.
				SlantedTextView label = (SlantedTextView)this.timeLabels.elementAt(i);
								
				String tString = TimeUtils.formatTime((int)time, this.context);
				
				time += hoursBetweenEachLabel;
				
				label.setText(tString);
			}
			
			// Reset the flag.
			DisplaySettings.getInstance().setBackup(false);
		}
	}

	/**
	 * Callback which is called, when the view should free up its resources.
	 */
	@Override
	public final void release()
	{
		// Nothing to do here.
	}
	
	/**
	 * Method which is called each time when the GUI needs to be layouted.<br>
	 * <br>
	 * @param changed Indicates whether the size of the panel has changed.
	 * @param left    Left position.
	 * @param top     Top position.
	 * @param right   Right position.
	 * @param bottom  Bottom position.
	 */
	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Layout is only recomputed when the size changes. Otherwise the existing positions and
		// the zoom are kept.
		if (changed)
		{
			int headTop = 0;
			
			// Calculate the size of the header.
			if (this.hasHeader)
			{
				// The header always takes a fixed height of ImageDimens.thumbnailSize at the top.
				this.header.layout(0, 0, right - left, ImageDimens.thumbnailSize);
				
				headTop += ImageDimens.thumbnailSize;
			}
			
			// Calculate size of the graph view.
			if (right - left > 0 && bottom - top > 0)
			{
				// Calculate the available height.
				int maxHeight = (bottom - top) - headTop
						- (GraphPanel2.labelWidth - DataGraph.bottomMargin);
				
				// Get the dimensions of the bitmap.
				int lWidth = BitmapCache.getStatGraph().getWidth();
				// The graph keeps the aspect ratio of the cached bitmap.
				int lHeight = BitmapCache.getStatGraph().getHeight();
				
				// The left and the right are easy:
				this.zoom = (float)(right - left - 20) / (float)lWidth;
				
				// Zoom factor that fits the available height.
				float newHeight = (float)maxHeight / (float)lHeight;
				
				int graphHeight;
				
				// The smaller of the width and height fits wins, e.g. a width fit of 1.2 and a
				// height fit of 0.9 use 0.9 for both sides.
				if (newHeight < this.zoom)
				{
					this.graphWidth = (int)((float)lWidth * newHeight);
					graphHeight = (int)(newHeight * (float)lHeight);
				}
				else
				{
					this.graphWidth = (int)((float)lWidth * this.zoom);
					graphHeight = (int)((float)lHeight * this.zoom);
				}
				
				// Assign new zoom factor.
				newHeight = (float)graphHeight / (float)lHeight;
				// The zoom is recomputed from the truncated int width, so later positions agree
				// with the pixels actually laid out.
				this.zoom = (float)this.graphWidth
						/ (float)lWidth;
				
				// Layout the graph.
				this.graphLeft = (right - left - this.graphWidth) / 2;
				int trueButMeaninglessHeight = graphHeight
						+ (GraphPanel2.labelWidth - DataGraph.bottomMargin);
				// The graph and its time-label band are centred vertically in the space below the
				// header.
				int gTop = headTop
						+ (bottom - top - trueButMeaninglessHeight - headTop) / 2;
				int gBottom = graphHeight + gTop;
				int gRight = this.graphLeft + this.graphWidth;
				
				this.graph.layout(this.graphLeft, gTop, gRight, gBottom);
				
				// Layout the time labels.
				int yPosition = (int)(gBottom - DataGraph.bottomMargin * newHeight) + (int)(2.0f * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density + 0.5f);
				int tRight = this.graphLeft + GraphPanel2.labelWidth;
				Iterator iterator = this.timeLabels.iterator();
				while (iterator.hasNext())
				{
					SlantedTextView label = (SlantedTextView)iterator.next();
					// Every time label gets the same initial box. updateLabels then moves each one
					// horizontally to its marker.
					label.layout(this.graphLeft, yPosition, tRight, yPosition
							+ GraphPanel2.rowHeight);
				}
				
				// Layout the labels for the units:
				float sSpace = (graphHeight - DataGraph.bottomMargin * newHeight) / 6.0f; // Vertical distance between two axis labels.
				// The axis labels are spaced at one sixth of the usable graph height and centred
				// on each step, with axisLabel5, the largest value, at the top.
				float previousY = (bottom - top - trueButMeaninglessHeight - headTop) / 2
						+ headTop + sSpace
						- labelHeight / 2;
				this.axisLabel5.layout(this.graphLeft, (int)previousY, this.graphLeft
						+ DataGraph.columnWidth, (int)previousY + GraphPanel2.labelHeight);
				previousY += sSpace;
				this.axisLabel4.layout(this.graphLeft, (int)previousY, this.graphLeft
						+ DataGraph.columnWidth, (int)previousY + GraphPanel2.labelHeight);
				previousY += sSpace;
				this.axisLabel3.layout(this.graphLeft, (int)previousY, this.graphLeft
						+ DataGraph.columnWidth, (int)previousY + GraphPanel2.labelHeight);
				previousY += sSpace;
				this.axisLabel2.layout(this.graphLeft, (int)previousY, this.graphLeft
						+ DataGraph.columnWidth, (int)previousY + GraphPanel2.labelHeight);
				previousY += sSpace;
				this.axisLabel1.layout(this.graphLeft, (int)previousY, this.graphLeft
						+ DataGraph.columnWidth, (int)previousY + GraphPanel2.labelHeight);
				
				// Update the axis labels.
				this.updateLabels();
			}
		}
	}
	
	/**
	 * Method which needs to be overwritten to define the dimensions of the
	 * view.<br>
	 * <br>
	 * @param widthMeasureSpec  The width measure specification to be used.
	 * @param heightMeasureSpec The height measure specification to be used.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		if (this.hasHeader)
		{
			// The header is measured only if it exists, but the graph always has thumbnailSize
			// subtracted from its height.
			this.header.measure(width, ImageDimens.thumbnailSize);
		}
		this.graph.measure(width, height - ImageDimens.thumbnailSize);
		this.axisLabel1.setWidth(DataGraph.columnWidth);
		this.axisLabel1.setHeight(GraphPanel2.labelHeight);
		this.axisLabel1.measure(DataGraph.columnWidth, GraphPanel2.labelHeight);
		this.axisLabel2.setWidth(DataGraph.columnWidth);
		this.axisLabel2.setHeight(GraphPanel2.labelHeight);
		this.axisLabel2.measure(DataGraph.columnWidth, GraphPanel2.labelHeight);
		this.axisLabel3.setWidth(DataGraph.columnWidth);
		this.axisLabel3.setHeight(GraphPanel2.labelHeight);
		this.axisLabel3.measure(DataGraph.columnWidth, GraphPanel2.labelHeight);
		this.axisLabel4.setWidth(DataGraph.columnWidth);
		this.axisLabel4.setHeight(GraphPanel2.labelHeight);
		this.axisLabel4.measure(DataGraph.columnWidth, GraphPanel2.labelHeight);
		this.axisLabel5.setWidth(DataGraph.columnWidth);
		this.axisLabel5.setHeight(GraphPanel2.labelHeight);
		this.axisLabel5.measure(DataGraph.columnWidth, GraphPanel2.labelHeight);
		
		Iterator iterator = this.timeLabels.iterator();
		while (iterator.hasNext())
		{
			SlantedTextView label = (SlantedTextView)iterator.next();
			label.setWidth(GraphPanel2.labelWidth);
			label.setHeight(GraphPanel2.rowHeight);
			label.measure(GraphPanel2.labelWidth, GraphPanel2.rowHeight);
		}
		this.setMeasuredDimension(width, height);
	}
	
	/**
	 * Callback which is called each time a touch event is received by this
	 * view.<br>
	 * <br>
	 * @param event The motion event to handle.
	 * @return True.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		// All touch events are consumed, so none reach the parent views.
		return true;
	}
	
}
