/*
 * Turns a series of timestamped readings into screen points and draws them as grid lines, two
 * target-range guide lines, a polyline, a gradient-filled area beneath it and, during selection, a
 * marker with a text label. The setters store their inputs and clear layoutValid, so the next
 * onDraw rebuilds the points; nothing is drawn until grid positions are set. Touches go one of two
 * ways: one-finger tracking after a long press, or the gesture detector plus a two-finger pinch
 * handler. Both forward zoom requests or redraws to the host TimelineView.
 */
package com.fennenex.app.gui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.stats.SummaryData;
import com.fennenex.lib.time.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Interactive line chart of readings over a time range. Supports long-press
 * selection of a reading, double-tap zoom and two-finger zoom.
 */
public final class GraphView extends View implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener {

	private Context context;
	private TimelineView host;
	private GestureDetector gestureDetector;

	/**
	 * Parallel lists of Float screen coordinates, one entry per reading and in the same order as
	 * the series, refilled only by onDraw's layout pass.
	 */
	private Vector xPoints = new Vector();
	private Vector yPoints = new Vector();
	private Path fillPath = new Path();

	private Paint fillPaint = new Paint();
	private Paint markerPaint = new Paint();

	/**
	 * True when pointer 0 began to the right of pointer 1; the pinch deltas are then swapped so
	 * the first delta always follows the left finger.
	 */
	private boolean pointerSwapped = false;
	private float firstTouchX;
	private float secondTouchX;

	private boolean selecting = false;
	/**
	 * Index into xPoints and yPoints of the marked reading; onDraw reads it only while selecting
	 * is true.
	 */
	private int selectedIndex = -1;

	// upper end of the vertical grid lines, 2dp from the top
	private static final float GRID_TOP = 2.0f * ContextHolder.getAnyContext()
			.getResources().getDisplayMetrics().density;

	/**
	 * These paints are static and shared by all instances; each constructor call sets their
	 * colours and widths again.
	 */
	private static Paint gridPaint = new Paint();
	private static Paint guidePaint = new Paint();
	private static Paint linePaint = new Paint();

	/**
	 * Cached by the layout pass so that later draws reuse the guide positions without recomputing
	 * them.
	 */
	private float topGuideY = 0.0f;
	private float bottomGuideY = 0.0f;

	private float maxValue;
	private int rangeDays;
	private SummaryData series;
	private Vector gridPositions;
	private boolean layoutValid = false;
	private LinearGradient fillGradient;

	private boolean pinching = false;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm dd.MM");

	public static void doNothing() {

	}

	public GraphView(Context context, TimelineView host) {
		super(context);
		this.context = context;
		this.host = host;

		gestureDetector = new GestureDetector(context, this);
		gestureDetector.setOnDoubleTapListener(this);

		gridPaint.setColor(0xff3c3c3c);

		guidePaint.setColor(0x4000ff80);
		guidePaint.setStrokeWidth(1);

		linePaint.setColor(0xff25acc1);
		linePaint.setStrokeWidth(2);
	}

	/**
	 * Selects the reading whose x position is nearest to the touch x and redraws the host. Each
	 * pass compares the adjacent pair (i, i+1); the last pass reuses the pair (i-1, i). A touch
	 * left of the first point selects index 0, and a touch right of the last point selects the
	 * last index. A touch exactly on a point or on a midpoint changes nothing. With a single
	 * point, that point is selected.
	 */
	private void selectNearest(float x) {
		// A lone point has no neighbour pair to compare, so it is chosen directly.
		if (xPoints.size() == 1) {
			this.selectedIndex = 0;
			this.host.invalidate();
			return;
		}
		for (int i = 0; i < xPoints.size(); i++) {
			int first = 0;
			int second = 0;
			if (i == xPoints.size() - 1) {
				first = i;
				second = i - 1;
			} else {
				first = i + 1;
				second = i;
			}

			float firstPos = ((Float) xPoints.elementAt(second)).floatValue();
			float secondPos = ((Float) xPoints.elementAt(first)).floatValue();

			if (x > firstPos && x < secondPos) {
				// Worked example: with neighbours at 10 and 30 the midpoint is 20, so x = 18 picks
				// the left index (second) and x = 25 picks the right index (first).
				float middlePoint = secondPos
						- (secondPos - firstPos) / 2.0f;
				if (x < middlePoint) {
					this.selectedIndex = second;
					this.host.invalidate();
				} else if (x > middlePoint) {
					this.selectedIndex = first;
					this.host.invalidate();
				}
				break;
			} else if (second == 0 && x < firstPos) {
				this.selectedIndex = second;
				this.host.invalidate();
				break;
			} else if (second == xPoints.size() - 2
					&& first == xPoints.size() - 1 && x > secondPos) {
				this.selectedIndex = first;
				this.host.invalidate();
				break;
			}
		}
	}

	/**
	 * Each setter marks the layout stale, so the change takes effect at the next onDraw rather
	 * than immediately.
	 */
	public final void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
		layoutValid = false;
	}

	public final void setRangeDays(int rangeDays) {
		this.rangeDays = rangeDays;
		layoutValid = false;
	}

	public final void setSeries(SummaryData series) {
		this.series = series;
		layoutValid = false;
	}

	public final void setGridPositions(Vector positions) {
		gridPositions = positions;
		layoutValid = false;
	}

	public final boolean isSelecting() {
		return selecting;
	}

	/**
	 * Toggles between base zoom and maximum zoom; the return value is false whichever branch runs.
	 */
	public final boolean onDoubleTap(MotionEvent ev) {
		if (this.host.isAtBaseZoom())
			this.host.zoomToMax();
		else
			this.host.resetZoom();
		return false;
	}

	public final boolean onDoubleTapEvent(MotionEvent arg0) {
		return false;
	}

	/**
	 * Returning true makes the detector report the down event as handled, so onTouchEvent returns
	 * true and the view keeps receiving the gesture's later events.
	 */
	public final boolean onDown(MotionEvent ev) {
		return true;
	}

	public final void onDraw(Canvas c) {
		// The layout pass runs only once grid positions exist; with an empty or null series it
		// still sets layoutValid without building any points.
		if (!layoutValid && gridPositions != null) {
			if (series != null && series.getReadings().size() > 0) {
				float heightY = this.getHeight();
				// 86400 seconds per day
				float widthX = (float) this.getWidth()
						/ (float) (rangeDays * 86400);
				// Vertical pixels per reading unit, so maxValue maps to the top edge. For example,
				// height 300 and maxValue 150 give 2, so a reading of 60 lands at y = 180.
				float scaleY = heightY / maxValue;

				// Larger values get smaller y, so the maximum of the target range sits above the
				// minimum on screen.
				topGuideY = this.getHeight()
						- ProfileSettings.getInstance(context).getTargetRangeMin() * scaleY;
				bottomGuideY = this.getHeight() - ProfileSettings.getInstance(context).getTargetRangeMax() * scaleY;

				int baseDate = TimeUtils.dateKey(series.getStartDate());

				// Midnight of the series' start date; each x is the number of seconds since that
				// midnight times widthX. For example, width 720 and rangeDays 1 put a reading at
				// 06:00 (21600 s) at x = 180.
				Calendar baseDay = TimeUtils.toCalendar(baseDate, 0, 0, 0);

				Vector readings = series.getReadings();
				Vector times = series.getTimestamps();

				Calendar calTime = TimeUtils.calendarFromTimestamp(((Long) times.elementAt(0)).longValue());
				int daySecond = TimeUtils.elapsedSeconds(calTime, baseDay);
				float x1 = (float) daySecond * widthX;
				float y1 = heightY - ((Float) readings.elementAt(0)).floatValue() * scaleY;

				// The lists are cleared before refilling so points from an earlier layout do not
				// remain.
				xPoints.clear();
				yPoints.clear();

				xPoints.add(x1);
				yPoints.add(y1);

				for (int i = 1; i < readings.size(); i++) {
					calTime = TimeUtils.calendarFromTimestamp(((Long) times.elementAt(i)).longValue());
					daySecond = TimeUtils.elapsedSeconds(calTime, baseDay);
					x1 = (float) daySecond * widthX;
					y1 = heightY - ((Float) readings.elementAt(i)).floatValue() * scaleY;

					xPoints.add(x1);
					yPoints.add(y1);
				}

				// The gradient spans the view's full height and is built here, where that height
				// is known.
				fillGradient = new LinearGradient(0, 0, 0, this.getHeight(), -16764032,
						0x33000a19, Shader.TileMode.MIRROR);
				fillPaint.setShader(fillGradient);
			}

			layoutValid = true;
		}

		if (gridPositions != null) {
			float height = this.getHeight();
			float off = GRID_TOP;
			for (int i = 0; i < gridPositions.size(); i++) {
				float pos = ((Float) gridPositions.elementAt(i)).floatValue();
				// The last grid line is moved one pixel left, which keeps a line placed at the
				// view's right edge inside its visible columns.
				if (i == gridPositions.size() - 1)
					pos = pos - 1;
				c.drawLine(pos, height, pos, off, gridPaint);
			}
			if (series != null && series.getReadings().size() > 0) {
				float off2 = this.getHeight() - 0.0f;

				c.drawLine(0.0f, topGuideY, this.getWidth(), topGuideY,
						guidePaint);
				c.drawLine(0.0f, bottomGuideY, this.getWidth(), bottomGuideY,
						guidePaint);

				// Consecutive points are joined one segment at a time.
				float oldX = (Float) xPoints.firstElement();
				float oldY = (Float) yPoints.firstElement();
				for (int i = 1; i < xPoints.size(); i++) {
					float newX = (float) xPoints.elementAt(i);
					float newY = (float) yPoints.elementAt(i);

					c.drawLine(oldX, oldY, newX, newY, linePaint);
					oldX = newX;
					oldY = newY;
				}

				// The fill outline drops from the first x at the bottom edge, follows the points
				// one pixel lower, and returns to the bottom at the last x, so the gradient fills
				// the area under the curve.
				fillPath.reset();
				fillPath.moveTo((float) xPoints.elementAt(0), off2);
				for (int i = 0; i < xPoints.size(); i++) {
					fillPath.lineTo((float) xPoints.elementAt(i),
							1.0f + (float) yPoints.elementAt(i));
				}
				fillPath.lineTo((float) xPoints.elementAt(xPoints.size() - 1),
						off2);
				fillPath.close();
				c.drawPath(fillPath, fillPaint);

				if (selecting) {
					Float x = (Float) xPoints.elementAt(selectedIndex);
					Float y = (Float) yPoints.elementAt(selectedIndex);

					// Three concentric circles of radius 4, 3 and 1 form a ringed dot.
					markerPaint.setColor(0xffffffff);
					c.drawCircle(x, y, 4.0f, markerPaint);
					markerPaint.setColor(0xffff0000);
					c.drawCircle(x, y, 3.0f, markerPaint);
					markerPaint.setColor(0xffffffff);
					c.drawCircle(x, y, 1.0f, markerPaint);

					markerPaint.setColor(0xffffff00);
					Calendar calTime = TimeUtils.calendarFromTimestamp(((Long) series.getTimestamps()
							.elementAt(selectedIndex)).longValue());
					Date time = calTime.getTime();
					int val = ((Float) series.getReadings()
							.elementAt(selectedIndex)).intValue();
					// The label joins FormatUtils.lastChar applied to the formatted,
					// integer-truncated reading with the reading's time in HH:mm dd.MM form.
					String value = FormatUtils.lastChar(TimeUtils
							.formatTime(val, context))
							+ " " + dateFormat.format(time);

					float width = markerPaint.measureText(value);

					// A label that would run past the right edge is right-aligned to the view's
					// edge instead; the baseline stays at y = 15 in both cases.
					if (x + width > this.getWidth())
						c.drawText(value, (float) this.getWidth() - width, 15,
								markerPaint);
					else
						c.drawText(value, x, 15, markerPaint);
				}
			}
		}
	}

	public final boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		return false;
	}

	public final void onLongPress(MotionEvent ev) {
		// A selection starts only from a one-finger long press and only if no selection is already
		// active.
		if (ev.getPointerCount() == 1 && !selecting) {
			selecting = true;
			this.selectNearest(ev.getX());
		}
	}

	public final boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	public final void onShowPress(MotionEvent ev) {

	}

	public final boolean onSingleTapConfirmed(MotionEvent ev) {
		return false;
	}

	public final boolean onSingleTapUp(MotionEvent ev) {
		return false;
	}

	public final boolean onTouchEvent(MotionEvent ev) {
		boolean processed = false;

		// While a selection is active, one-finger events never reach the gesture detector: move
		// and cancel re-pick the nearest point, and up ends the selection.
		if (ev.getPointerCount() == 1 && selecting) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_MOVE:
				this.selectNearest(ev.getX());
				break;
			case MotionEvent.ACTION_UP:
				selecting = false;
				this.host.invalidate();
			}

			processed = true;
		} else {
			// Any other event ends a selection before the event goes to the gesture detector and
			// pinch handling.
			selecting = false;

			if (this.gestureDetector.onTouchEvent(ev)) {
				processed = true;
			} else {
				if (ev.getPointerCount() > 1) {
					if (ev.getPointerCount() == 2) {
						// Deltas are measured from where the pinch began. For example, fingers
						// starting at 100 and 200 that move to 90 and 220 pass −10 and 20 to
						// zoomAndScroll.
						if (ev.getAction() == MotionEvent.ACTION_MOVE) {
							float firstDif = 0;
							float secondDif = 0;

							if (pointerSwapped) {
								secondDif = ev.getX(0) - firstTouchX;
								firstDif = ev.getX(1) - secondTouchX;
							} else {
								firstDif = ev.getX(0) - firstTouchX;
								secondDif = ev.getX(1) - secondTouchX;
							}
							this.host.zoomAndScroll(firstDif, secondDif);
						} else if (ev.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
							// The start positions recorded here are the reference for every later
							// move delta.
							this.pinching = true;

							firstTouchX = ev.getX(0);
							secondTouchX = ev.getX(1);

							if (firstTouchX > secondTouchX)
								pointerSwapped = true;
							else
								pointerSwapped = false;
						} else if (ev.getAction() == 262) {
							// For either of these two action codes, the host keeps its current
							// zoom and pinching ends.
							this.host.keepZoom();
							this.pinching = false;
						} else if (ev.getAction() == 6) {
							this.host.keepZoom();
							this.pinching = false;
						}
					}

					// Every event with more than one pointer is reported as processed, including
					// those with three or more pointers, which are otherwise ignored.
					processed = true;
				} else if (ev.getPointerCount() == 1) {
					if (this.selecting) {
						
					} else {

					}
				}
			}
		}

		return processed;
	}

}
