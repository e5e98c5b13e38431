/*
 * Builds a zoomable, scrollable chart: a GraphView inside a top horizontal scroll view, a row of
 * nine date or time headers inside a bottom scroll view, and five value labels down the left edge.
 * refresh6 turns the data set's start and end dates into a day count and picks a tick interval and
 * column count. It then computes tick positions, sets the value labels from the peak reading,
 * places the headers, and passes positions, day span and maximum to the GraphView. onLayout sets
 * chartWidth and laidOut, and the position methods produce nothing until it has run once.
 * zoomAndScroll, keepZoom, zoomToMax and resetZoom change zoom and baseWidth and then refresh,
 * while onSelectionChanged copies the top scroll onto the bottom strip and skips the notifications
 * caused by programmatic scrolls.
 */
package com.fennenex.app.gui.chart;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fennenex.app.config.ButtonDimens;
import com.fennenex.app.gui.lib.BlankViewGroup;
import com.fennenex.app.gui.lib.ObservedHorizontalScrollView;
import com.fennenex.app.gui.lib.PickerLayout;
import com.fennenex.app.gui.lib.SelectionListener;
import com.fennenex.app.gui.lib.SlantedTextView;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.stats.SummaryData;
import com.fennenex.lib.time.TimeUtils;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

/**
 * 時間軸付きのグラフ表示。
 */
public final class TimelineView extends PickerLayout implements View.OnTouchListener, SelectionListener {
	
	/** この高さ未満ではグラフを表示しない */
	private static final int landscapeThreshold = (int) (200f * ButtonDimens.panelHeight);
	/** 覚え書きの列の幅 */
	private static final int columnWidth = (int) (60 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
	/** 覚え書きの列の高さ */
	private static final int columnHeight = (int) (60 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
	/** 縦軸ラベルの高さ */
	private static final int labelHeight = (int) (18 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
	
	/** グラフの左側の余白 */
	// 60度傾いた列の見出しの幅から計算する。
	private static final int leftMargin = (int) ((Math.cos(Math.toRadians(60)) * columnHeight) / Math.sin(Math.toRadians(60)));
	/** グラフの右側の余白 */
	private static final int rightMargin = (int) (10 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
	/** ラベルの上部の余白 */
	private static final int topMargin = (int) (0 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
	/** 下部の見出し行の高さ */
	private static final int headerHeight = columnHeight;
	/** 縦軸ラベルのパディング */
	private static final int labelPadding = (int) (5 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
	
	/** 画像のセットデータ */
	private SummaryData dataSet;
	/** レイアウトが実行されたことを示す */
	private int laidOut = -1;
	/** グラフの幅 */
	private int chartWidth = -1;
	/** 基準の幅 */
	private float baseWidth = -1;
	/** 未処理の同期スクロールの数 */
	private int pendingScrolls = 0;
	/** 基準サイズであることを示す */
	private boolean atBaseZoom = true;
	/** コンパクト表示であることを示す */
	private boolean compact = false;
	/** スクロールの状態 */
	private int scrollState = 0;
	/** コンテキスト */
	private Context context;
	
	/** 拡大率 */
	private float zoom;
	/** 画像 */
	private GraphView ruler;
	/** 上部のスクロールビュー */
	private ObservedHorizontalScrollView topScroll;
	/** 下部のスクロールビュー */
	private ObservedHorizontalScrollView bottomScroll;
	/** 列のビュー */
	private BlankViewGroup labelRow;
	/** セル1 */
	private SlantedTextView columnCell1;
	/** セル2 */
	private SlantedTextView columnCell2;
	/** セル3 */
	private SlantedTextView columnCell3;
	/** セル4 */
	private SlantedTextView columnCell4;
	/** セル5 */
	private SlantedTextView columnCell5;
	/** セル6 */
	private SlantedTextView columnCell6;
	/** セル7 */
	private SlantedTextView columnCell7;
	/** セル8 */
	private SlantedTextView columnCell8;
	/** セル9 */
	private SlantedTextView columnCell9;
	
	/** ラベル1 */
	private TextView label1;
	/** ラベル2 */
	private TextView label2;
	/** ラベル3 */
	private TextView label3;
	/** ラベル4 */
	private TextView label4;
	/** ラベル5 */
	private TextView label5;
	
	/** セルのリスト */
	private Vector cells;
	
	/** 線のペイント */
	private static final Paint linePaint = new Paint();
	
	/**
	 * コンストラクタ。
	 * 
	 * @param context コンテキスト
	 */
	public TimelineView(Context context) {
		
		// 親を呼ぶ
		super(context);
		
		// 保持
		this.context = context;
		
		// 拡大率
		zoom = 1.0f;
		
		setBackgroundColor(0xFF141414);
		
		// The graph is built with this view as its second argument; refresh6 later feeds it the
		// data set, grid offsets, day span and vertical maximum.
		ruler = new GraphView(context, this);
		
		// ScrollGuardView is stored in an ObservedHorizontalScrollView field, so it must extend
		// that type; onSelectionChanged compares against this instance to decide which strip
		// drives the other.
		topScroll = new ScrollGuardView(context, this);
		
		// The header strip hides its scroll bar and its touch listener returns true for every
		// event, so the user cannot drag it; it moves only through scrollProgrammatically.
		bottomScroll = new ObservedHorizontalScrollView(context, this);
		bottomScroll.setHorizontalScrollBarEnabled(false);
		bottomScroll.setOnTouchListener(this);
		
		// labelRow holds the header cells; layoutColumnLabels removes and re-adds them on every
		// refresh.
		labelRow = new BlankViewGroup(context);
		
		// Nine cells cover every case, because each branch in refresh6 picks at most nine columns
		// and cell i shows xPositions entry i.
		columnCell1 = new SlantedTextView(context);
		columnCell2 = new SlantedTextView(context);
		columnCell3 = new SlantedTextView(context);
		columnCell4 = new SlantedTextView(context);
		columnCell5 = new SlantedTextView(context);
		columnCell6 = new SlantedTextView(context);
		columnCell7 = new SlantedTextView(context);
		columnCell8 = new SlantedTextView(context);
		columnCell9 = new SlantedTextView(context);
		
		label1 = new TextView(context);
		label2 = new TextView(context);
		label3 = new TextView(context);
		label4 = new TextView(context);
		label5 = new TextView(context);
		
		// This gravity is only the starting style, because layoutColumnLabels sets gravity again
		// on every pass according to the day range.
		columnCell1.setTextSize(10);
		columnCell1.setGravity(Gravity.TOP | Gravity.RIGHT);
		columnCell2.setTextSize(10);
		columnCell2.setGravity(Gravity.TOP | Gravity.RIGHT);
		columnCell3.setTextSize(10);
		columnCell3.setGravity(Gravity.TOP | Gravity.RIGHT);
		columnCell4.setTextSize(10);
		columnCell4.setGravity(Gravity.TOP | Gravity.RIGHT);
		columnCell5.setTextSize(10);
		columnCell5.setGravity(Gravity.TOP | Gravity.RIGHT);
		columnCell6.setTextSize(10);
		columnCell6.setGravity(Gravity.TOP | Gravity.RIGHT);
		columnCell7.setTextSize(10);
		columnCell7.setGravity(Gravity.TOP | Gravity.RIGHT);
		columnCell8.setTextSize(10);
		columnCell8.setGravity(Gravity.TOP | Gravity.RIGHT);
		columnCell9.setTextSize(10);
		columnCell9.setGravity(Gravity.TOP | Gravity.RIGHT);
		
		// The labels span 0 to leftMargin and are right-aligned with labelPadding, so their text
		// ends just short of where the chart begins.
		label1.setTextSize(10);
		label1.setGravity(Gravity.RIGHT);
		label1.setPadding(0, 0, labelPadding, 0);
		label2.setTextSize(10);
		label2.setGravity(Gravity.RIGHT);
		label2.setPadding(0, 0, labelPadding, 0);
		label3.setTextSize(10);
		label3.setGravity(Gravity.RIGHT);
		label3.setPadding(0, 0, labelPadding, 0);
		label4.setTextSize(10);
		label4.setGravity(Gravity.RIGHT);
		label4.setPadding(0, 0, labelPadding, 0);
		label5.setTextSize(10);
		label5.setGravity(Gravity.RIGHT);
		label5.setPadding(0, 0, labelPadding, 0);
		
		// The order of this list fixes which cell shows which tick: element i takes xPositions
		// entry i in layoutColumnLabels.
		cells = new Vector();
		cells.add(columnCell1);
		cells.add(columnCell2);
		cells.add(columnCell3);
		cells.add(columnCell4);
		cells.add(columnCell5);
		cells.add(columnCell6);
		cells.add(columnCell7);
		cells.add(columnCell8);
		cells.add(columnCell9);
		
		// Children are added as chart, header strip, then labels, so the labels draw over the
		// chart's left edge.
		topScroll.addView(ruler);
		addView(topScroll);
		
		bottomScroll.addView(labelRow);
		addView(bottomScroll);
		
		// These starting texts match the 300 scale in unit 0; updateAxisLabels rewrites them on
		// each refresh.
		label1.setText("50");
		label2.setText("100");
		label3.setText("150");
		label4.setText("200");
		label5.setText("250");
		addView(label1);
		addView(label2);
		addView(label3);
		addView(label4);
		addView(label5);
		
		// 線用のペイントの色を設定する
		linePaint.setColor(0xFF807F80);
	}
	
	/**
	 * 目盛りの位置を計算する。
	 * 
	 * @param columns 目盛りの数
	 * @param columnDays 目盛りが表す日数
	 * @param rangeDays 対象の日数
	 * @param xPositions ラベルの位置
	 * @param xOffsets 縦線の位置
	 * @param effectiveDays 有効な日数
	 */
	private void computeColumnPositions(int columns, int columnDays, int rangeDays, Vector xPositions, Vector xOffsets, int[] effectiveDays) {
		
		// 初期位置
		float xOffset = 0;
		
		// レイアウトされている場合
		if (laidOut >= 0) {
			
			// 横幅を取得する
			float areaWidth = chartWidth * zoom;
			
			// 日単位の場合
			if (rangeDays == 1 || rangeDays > 5) {
				
				// 開始位置
				float x = -columnWidth;
				// 増加量
				float dx = areaWidth / (columns - 1);
				// 位置
				float xx = 0;
				
				// For one day or more than five days, ticks fall on column boundaries, with
				// columns-1 gaps spanning the zoomed width. xPositions start at -columnWidth, so
				// after layoutColumnLabels adds leftMargin, a right-aligned header ends at its
				// tick. Example: chartWidth 800, zoom 1, 9 columns gives dx 100 and offsets 0,
				// 100, … 800.
				for (int i = 0; i < columns; i++) {
					xPositions.add(x);
					xOffsets.add(xx);
					x = x + dx;
					xx = xx + dx;
				}
				
				// The ticks cover columnDays*(columns-1) days, which can be more than rangeDays:
				// 13 days gives 2*7 = 14, and 7 days gives 1*7 = 7.
				if (rangeDays == 1) {
					effectiveDays[0] = 1;
				} else {
					effectiveDays[0] = columnDays * (columns - 1);
				}
			} else {
				
				// 開始位置
				float x = areaWidth / columns / 2;
				// 増加量
				float dx = areaWidth / columns;
				
				// For two to five days, each day is one column of width areaWidth/columns, and its
				// header sits at the column center. Example: 3 days on 600 px gives dx 200,
				// positions 100, 300, 500 and offsets 0, 200, 400.
				for (int i = 0; i < columns; i++) {
					xPositions.add(x);
					xOffsets.add(xOffset);
					x = x + dx;
					xOffset = xOffset + dx;
				}
				// The closing right edge makes xOffsets one longer than xPositions here, for
				// example 0, 200, 400, 600, so the last day gets its right-hand line.
				xOffsets.add(xOffset);
				
				effectiveDays[0] = rangeDays;
			}
		}
	}
	
	/**
	 * ラベルの位置を計算する。
	 * 
	 * @param xPositions ラベルの位置
	 * @param columnDays 目盛りが表す日数
	 * @param rangeDays 対象の日数
	 */
	private void layoutColumnLabels(Vector xPositions, int columnDays, int rangeDays) {
		
		// レイアウトされている場合
		if (laidOut >= 0) {
			
			// セルを除去する
			for (int i = 0; i < cells.size(); i++) {
				// Each cell is detached before being added again, because Android's addView throws
				// if the child already has a parent.
				labelRow.removeView((View) (cells.elementAt(i)));
			}
			
			// 目盛りの位置
			int anchor = leftMargin;
			
			// 時刻
			Calendar date;
			int secondsPerInterval;
			
			// A single day labels columns from a counter that grows by 300 per column and ignores
			// columnDays. Longer ranges step a calendar by columnDays days per column.
			if (rangeDays == 1) {
				date = null;
				secondsPerInterval = 300;
			} else {
				// 最初の日付
				date = Calendar.getInstance();
				// The calendar is a new instance set from the start date's millis, so the date.add
				// calls below never move the data set's own start date.
				date.setTimeInMillis(dataSet.getStartDate().getTimeInMillis());
				// 日を表す秒数
				secondsPerInterval = columnDays * 24 * 60 * 60;
			}
			
			// 時刻（時×100＋分）
			int day = 0;
			
			// 全体
			for (int i = 0; i < xPositions.size(); i++) {
				
				// セルを取得する
				SlantedTextView cell = (SlantedTextView) cells.elementAt(i);
				
				// 距離
				int distance = (int) ((Float) xPositions.elementAt(i) + 0.5f);
				
				// 2日から5日の場合は位置を中央に寄せ、傾けない
				int leftEnd = distance + anchor;
				// Two to five days shift the header left by half a column so an upright cell
				// centers on its mid-column position; other ranges keep the slanted cell ending at
				// its tick.
				if (rangeDays != 1 && rangeDays <= 5) {
					leftEnd = leftEnd - (columnWidth / 2);
					cell.setSlanted(false);
				} else {
					cell.setSlanted(true);
				}
				
				// レイアウトを設定する
				cell.layout(leftEnd, 0, leftEnd + columnWidth, columnHeight);
				
				// 見出し
				String header;
				
				// 日単位の場合
				if (rangeDays == 1) {
					// The counter is read as hours*100 + minutes, so 300 per column steps three
					// hours. With nine columns this gives 0→"0:00", 300→"3:00", … 2400→"24:00",
					// and minutes are always 0.
					String sign;
					int hours = day / 100;
					int minutes = (day % 100);
					if (minutes == 0) {
						sign = hours + ":00";
					} else if (minutes < 10) {
						sign = hours + ":0" + minutes;
					} else {
						sign = hours + ":" + minutes;
					}
					header = sign;
					day = day + secondsPerInterval;
				} else {
					// フォーマットする
					header = TimeUtils.formatCalendarDate(date, context);
					// 日付を変更する
					date.add(Calendar.SECOND, secondsPerInterval);
				}
				
				// 2日から5日の場合、中央に揃える
				if (rangeDays > 1 && rangeDays < 6) {
					// Centered gravity goes with the unslanted, centered cells of the 2–5 day
					// case; the others stay top-right to match their slant.
					cell.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
				} else {
					cell.setGravity(Gravity.TOP | Gravity.RIGHT);
				}
				
				// レイアウトに追加する
				labelRow.addView(cell);
				
				// ラベルを設定する
				cell.setText(header);
			}
		}
	}
	
	/**
	 * ラベルを更新する。
	 * 
	 * @param data データ
	 * @param yMaxArray 範囲の最大値の格納先
	 */
	private void updateAxisLabels(Vector data, float[] yMaxArray) {
		
		// ピークを取得する
		float peak = -1.0f;
		// This loop finds the largest reading, and readings must be Float values. With no readings
		// the peak stays -1, which selects the 300 scale.
		for (int i = 0; i < data.size(); i++) {
			if (((Float) (data.elementAt(i))) > peak) {
				peak = (Float) (data.elementAt(i));
			}
		}
		
		// 最大値を決める
		// 300
		if (peak <= 300) {
			// The branches pick the smallest of eight fixed maxima (300, 360, 420, 510, 600, 720,
			// 900, 1200) that holds the peak, and each labels one-sixth steps of it. Example: a
			// peak of 350 fails ≤300, passes ≤360, and gives labels 60 to 300.
			yMaxArray[0] = 300.0f;
			// Unit 0 shows whole-number labels; any other unit setting shows the fixed
			// comma-decimal strings of the same five steps.
			if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
				label1.setText("50");
				label2.setText("100");
				label3.setText("150");
				label4.setText("200");
				label5.setText("250");
			} else {
				label1.setText("2,77");
				label2.setText("5,55");
				label3.setText("8,32");
				label4.setText("11,1");
				label5.setText("13,87");
			}
		// 360
		} else if (peak <= 360) {
			yMaxArray[0] = 360.0f;
			if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
				label1.setText("60");
				label2.setText("120");
				label3.setText("180");
				label4.setText("240");
				label5.setText("300");
			} else {
				label1.setText("3,33");
				label2.setText("6,66");
				label3.setText("9,99");
				label4.setText("13,32");
				label5.setText("16,65");
			}
		// 420
		} else if (peak <= 420) {
			yMaxArray[0] = 420.0f;
			if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
				label1.setText("70");
				label2.setText("140");
				label3.setText("210");
				label4.setText("280");
				label5.setText("350");
			} else {
				label1.setText("3,88");
				label2.setText("7,77");
				label3.setText("11,65");
				label4.setText("15,54");
				label5.setText("19,42");
			}
		// 510
		} else if (peak <= 510) {
			yMaxArray[0] = 510.0f;
			if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
				label1.setText("85");
				label2.setText("170");
				label3.setText("255");
				label4.setText("340");
				label5.setText("425");
			} else {
				label1.setText("4,72");
				label2.setText("9,43");
				label3.setText("14,15");
				label4.setText("18,87");
				label5.setText("23,59");
			}
		// 600
		} else if (peak <= 600) {
			yMaxArray[0] = 600.0f;
			if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
				label1.setText("100");
				label2.setText("200");
				label3.setText("300");
				label4.setText("400");
				label5.setText("500");
			} else {
				label1.setText("5,55");
				label2.setText("11,1");
				label3.setText("16,65");
				label4.setText("22,2");
				label5.setText("27,75");
			}
		// 720
		} else if (peak <= 720) {
			yMaxArray[0] = 720.0f;
			if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
				label1.setText("120");
				label2.setText("240");
				label3.setText("360");
				label4.setText("480");
				label5.setText("600");
			} else {
				label1.setText("6,66");
				label2.setText("13,32");
				label3.setText("19,98");
				label4.setText("26,64");
				label5.setText("33,3");
			}
		// 900
		} else if (peak <= 900) {
			yMaxArray[0] = 900.0f;
			if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
				label1.setText("150");
				label2.setText("300");
				label3.setText("450");
				label4.setText("600");
				label5.setText("750");
			} else {
				label1.setText("8,32");
				label2.setText("16,65");
				label3.setText("24,97");
				label4.setText("33,3");
				label5.setText("41,62");
			}
		// 1200
		} else {
			// Any peak above 900, however large, uses this 1200 scale.
			yMaxArray[0] = 1200.f;
			if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
				label1.setText("200");
				label2.setText("400");
				label3.setText("600");
				label4.setText("800");
				label5.setText("1000");
			} else {
				label1.setText("11,1");
				label2.setText("22,2");
				label3.setText("33,3");
				label4.setText("44,4");
				label5.setText("55,5");
			}
		}
	}
	
	/**
	 * データを更新する。
	 */
	public final void refresh6() {
		
		// データがある場合
		if (dataSet != null && dataSet.getReadings() != null) {
			
			// 目盛りの日間隔
			int columnDays = 0;
			// 表示日数
			int rangeDays = 0;
			// 目盛りの回数
			int columns = 0;
			// 時刻ラベルであることを示す
			boolean isTimeLabel = false;
			// グラフに渡す日数
			int labelOffset[] = {0};
			// 最大値
			float yMaxArray[] = {0};
			
			// 開始日
			Calendar start = dataSet.getStartDate();
			// 日付の差分を計算する
			int diff = TimeUtils.differenceSeconds(dataSet.getEndDate(), start);
			
			isTimeLabel = false;
			
			// 日数を決める
			rangeDays = ((diff < 0) ? -diff : diff);
			// The absolute difference in seconds is rounded to whole days, plus one. The same
			// instant gives 1, 86400 s gives 2, and 129600 s rounds 1.5 to 2, giving 3.
			rangeDays = Math.round((float) rangeDays / (float) (24 * 60 * 60)) + 1;
			
			// 1日の場合
			if (rangeDays == 1) {
				// One day gets nine ticks; layoutColumnLabels labels them 0:00 to 24:00 without
				// using columnDays.
				columnDays = 3;
				columns = 9;
			// 5日以下の場合
			} else if (rangeDays < 6) {
				// Two to five days get one centered column per day.
				columnDays = 1;
				columns = rangeDays;
			// 6日-8日の場合
			} else if (rangeDays < 9) {
				// Six to eight days get one tick per day plus the closing edge, for example 7 days
				// → 8 ticks with 7 gaps.
				columnDays = 1;
				columns = rangeDays + 1;
			// 9日の場合
			} else if (rangeDays == 9) {
				// Certain day counts get fixed intervals here. The remaining counts reach the
				// divisibility tests, which are tried from 8 parts down to 4, so 24 days takes 8
				// parts of 3 days with 9 ticks before 6 or 4 are tried.
				columnDays = 2;
				columns = 6;
				isTimeLabel = true;
			// 10日の場合
			} else if (rangeDays == 10) {
				columnDays = 2;
				columns = 6;
			// 11日の場合
			} else if (rangeDays == 11) {
				columnDays = 2;
				columns = 7;
				isTimeLabel = true;
			// 13日の場合
			} else if (rangeDays == 13) {
				columnDays = 2;
				columns = 8;
				isTimeLabel = true;
			// 14日の場合
			} else if (rangeDays == 14) {
				columnDays = 2;
				columns = 8;
			// 19日の場合
			} else if (rangeDays == 19) {
				columnDays = 3;
				columns = 8;
				isTimeLabel = true;
			// 31日の場合
			} else if (rangeDays == 31) {
				columnDays = 4;
				columns = 9;
				isTimeLabel = true;
			// 37日の場合
			} else if (rangeDays == 37) {
				columnDays = 8;
				columns = 6;
				isTimeLabel = true;
			// 43日の場合
			} else if (rangeDays == 43) {
				columnDays = 9;
				columns = 6;
				isTimeLabel = true;
			// 8分割の場合
			} else if ((rangeDays % 8) == 0) {
				columnDays = rangeDays / 8;
				columns = 9;
			// 7分割の場合
			} else if ((rangeDays % 7) == 0) {
				columnDays = rangeDays / 7;
				columns = 8;
			// 6分割の場合
			} else if ((rangeDays % 6) == 0) {
				columnDays = rangeDays / 6;
				columns = 7;
			// 5分割の場合
			} else if ((rangeDays % 5) == 0) {
				columnDays = rangeDays / 5;
				columns = 6;
			// 4分割の場合
			} else if ((rangeDays % 4) == 0) {
				columnDays = rangeDays / 4;
				columns = 5;
			// その他
			} else {
				// With no divisor from 4 to 8, the interval starts at rangeDays/7 and grows until
				// six gaps reach rangeDays. Example: 17 days starts at 2, 12 < 17 raises it to 3,
				// and 18 ≥ 17 stops, giving 7 ticks over 18 days.
				columnDays = rangeDays / 7;
				columns = 7;
				isTimeLabel = true;
				while ((columnDays * (columns - 1)) < rangeDays) {
					columnDays = columnDays + 1;
				}
			}
			
			// Positions must be computed before layoutColumnLabels, which reads xPositions; both
			// stay empty until onLayout has set laidOut.
			Vector xPositions = new Vector();
			Vector xOffsets = new Vector();
			// 目盛りの位置を計算する
			computeColumnPositions(columns, columnDays, rangeDays, xPositions, xOffsets, labelOffset);
			
			// ラベルを更新する
			updateAxisLabels(dataSet.getReadings(), yMaxArray);
			
			// ラベルの位置を計算する
			layoutColumnLabels(xPositions, columnDays, rangeDays);
			
			// 血糖値の画像を更新する
			ruler.setSeries(dataSet);
			// The graph gets xOffsets, which start at 0 in its own frame. xPositions are header
			// coordinates shifted by -columnWidth or a column centre.
			ruler.setGridPositions(xOffsets);
			// The graph gets the tick span instead of rangeDays, so 13 days passes 14 here.
			ruler.setRangeDays(labelOffset[0]);
			ruler.setMaxValue(yMaxArray[0]);
			ruler.doNothing();
		}
	}
	
	/**
	 * 拡大縮小とスクロールを行う。
	 * 
	 * @param distanceX スクロール距離
	 * @param span 拡大・縮小の距離
	 */
	public final void zoomAndScroll(float distanceX, float span) {
		
		// スクロールの状態を設定する
		scrollState = 2;
		
		// 幅を計算する
		float width = baseWidth + span * 2 - distanceX * 2;
		// 基準幅
		atBaseZoom = false;
		// 最大幅以下の場合
		if (width > chartWidth * 5) {
			// Width = baseWidth + 2·span − 2·distanceX, clamped between chartWidth and five times
			// it. Example: baseWidth 800, chartWidth 800, span 300, distanceX 0 gives 1400 and
			// zoom 1.75.
			width = chartWidth * 5;
			// 基準幅以上の場合
		} else if (width < chartWidth) {
			// Only hitting the lower clamp counts as base zoom; the upper clamp leaves atBaseZoom
			// false.
			atBaseZoom = true;
			width = chartWidth;
		}
		zoom = width / chartWidth;
		
		// ラベルビューを非表示にする
		removeView(label1);
		
		// 最上部
		int newX = topScroll.getScrollX() -((int)(distanceX + 0.5f));
		// Both strips move by the same rounded distance, so the headers stay over the graph.
		topScroll.scrollProgrammatically(newX);
		
		// 最下部
		newX = bottomScroll.getScrollX() -((int)(distanceX + 0.5f));
		// pendingScrolls is then set to 2 so onSelectionChanged skips the next two notifications
		// instead of copying them back.
		bottomScroll.scrollProgrammatically(newX);
		
		// 同期
		pendingScrolls = 2;
		
		// ラベルビューの表示を戻す
		addView(label1);
		
		// 値を更新する
		refresh6();
	}
	
	/**
	 * スクロールが変化した場合
	 * 
	 * @param topToBottom スクロールしたビュー
	 * @param scrollX スクロール位置
	 */
	@Override
	public final void onSelectionChanged(ObservedHorizontalScrollView topToBottom, int scrollX) {
		
		// Notifications are dropped while the counter from zoomAndScroll is above zero.
		if (pendingScrolls > 0) {
			pendingScrolls--;
			return;
		}
		
		// 同期
		if (topToBottom == topScroll) {
			// Only top-strip movement is copied to the bottom strip, never the other way.
			bottomScroll.scrollProgrammatically(scrollX);
		}
	}
	
	/**
	 * データをセットする。
	 * 
	 * @param data データ
	 */
	public final void setData(SummaryData data) {
		// scrollState 0 lets onLayout place bottomScroll again. dataSet is set before resetZoom
		// so that its refresh6 draws the new data.
		scrollState = 0;
		dataSet = data;
		resetZoom();
	}
	
	/**
	 * コンパクトモードを設定する。
	 * 
	 * @param compact コンパクトモード
	 */
	public final void setCompact(boolean compact) {
		// The new value only affects the height test in onLayout, so it takes effect at the next
		// layout.
		this.compact = compact;
	}
	
	/**
	 * 現在の拡大率を基準の幅として保持する。
	 */
	public final void keepZoom() {
		// スクロールの状態を設定する
		scrollState = 2;
		// The current zoomed width becomes the base for the next zoomAndScroll gesture, so
		// successive pinches add up instead of restarting from chartWidth.
		baseWidth = chartWidth * zoom;
		refresh6();
	}
	
	/**
	 * 最大まで拡大する。
	 */
	public final void zoomToMax() {
		// topScroll is detached around the refresh and re-added, which also makes it the last
		// child.
		removeView(topScroll);
		atBaseZoom = false;
		// Five matches the upper clamp in zoomAndScroll.
		zoom = 5;
		baseWidth = chartWidth * 5;
		refresh6();
		addView(topScroll);
	}
	
	/**
	 * 拡大率を元に戻す。
	 */
	public final void resetZoom() {
		// Before the first landscape layout chartWidth is -1, so baseWidth becomes -1 here and
		// onLayout later replaces it with the real width.
		removeView(topScroll);
		atBaseZoom = true;
		zoom = 1;
		baseWidth = chartWidth;
		refresh6();
		addView(topScroll);
	}
	
	@Override
	public final void refresh() {
		// Refreshing from outside reruns the full tick and label computation.
		refresh6();
	}
	
	@Override
	public final void release() {
	}
	
	/**
	 * 基準サイズの場合は真。
	 * 
	 * @return 基準サイズの場合は真
	 */
	public final boolean isAtBaseZoom() {
		return atBaseZoom;
	}
	
	/**
	 * 描画処理
	 * 
	 * @param canvas canvas
	 */
	@Override
	public final void onDraw(Canvas canvas) {
		// A one-pixel line is drawn from (0,0) to (width,1) across the top edge in linePaint's
		// gray.
		canvas.drawLine(0, 0, getWidth(), 1, linePaint);
	}
	
	/* (非 Javadoc)
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		
		// 幅と高さがある場合
		if ((r - l) > 0 && (b - t) > 0) {
			
			// 高さが足りない場合や縦向きの場合は、すべて隠す
			if ((b - t) < landscapeThreshold && !compact
					|| getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// The chart is hidden in any portrait orientation, or when the height is below
				// landscapeThreshold unless compact mode is on. Frames collapse to zero size, and
				// cells and labels are moved to x -1000.
				topScroll.layout(0, 0, 0, 0);
				labelRow.layout(0, 0, 0, 0);
				ruler.layout(0, 0, 0, 0);
				for (Iterator ite = cells.iterator(); ite.hasNext();) {
					SlantedTextView cell = (SlantedTextView) ite.next();
					cell.layout(-1000, 0, columnWidth, columnHeight);
				}
				label1.layout(-1000, 0, 0, 0);
				label2.layout(-1000, 0, 0, 0);
				label3.layout(-1000, 0, 0, 0);
				label4.layout(-1000, 0, 0, 0);
				label5.layout(-1000, 0, 0, 0);
			// それ以外はグラフを配置する
			} else {
				
				// グラフの幅を算出する
				chartWidth = (r - l) - leftMargin - rightMargin;
				// baseWidth stays -1 until the first landscape layout and then takes chartWidth;
				// later layouts keep whatever zoomed base was set.
				if (baseWidth == -1) {
					baseWidth = chartWidth;
				}
				
				// グラフの高さを算出する
				int chartHeight = (b - t) - topMargin - headerHeight;
				
				// レイアウトされたことを示す
				laidOut = leftMargin;
				
				// The chart strip spans from leftMargin to the right margin, above the header row
				// of height headerHeight.
				topScroll.layout(leftMargin, topMargin, (r - l) - rightMargin, (b - t) - headerHeight);
				
				// スクロール中でない場合
				if (scrollState <= 0) {
					// While scrollState is above 0 (set to 2 by zoomAndScroll and keepZoom, and
					// reset only by setData) the header strip keeps its previous frame.
					bottomScroll.layout(0, (b - t) - headerHeight, (r - l) - rightMargin, b - t);
				}
				
				// グラフの幅を算出する
				int chartWidth2 = (int)(0.5f + chartWidth * zoom);
				
				// ラベルを設定する
				labelRow.layout(0, 0, leftMargin + chartWidth2, headerHeight);
				
				// グラフを配置する
				ruler.layout(0, 0, chartWidth2, chartHeight);
				
				// chartHeight/6 is integer division. Labels are centered on the 1/6 to 5/6 lines,
				// with label5 highest. Example: chartHeight 300 centers label5 at y 50 and label1
				// at 250, matching the one-sixth steps of the maximum.
				float delta = chartHeight / 6;
				float y = topMargin + delta - (labelHeight / 2);
				label5.layout(0, (int) y, leftMargin, (int) y + labelHeight);
				y = y + delta;
				label4.layout(0, (int) y, leftMargin, (int) y + labelHeight);
				y = y + delta;
				label3.layout(0, (int) y, leftMargin, (int) y + labelHeight);
				y = y + delta;
				label2.layout(0, (int) y, leftMargin, (int) y + labelHeight);
				y = y + delta;
				label1.layout(0, (int) y, leftMargin, (int) y + labelHeight);
				
			}
		}
	}
	
	/* (非 Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// 大きさを取得する
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// The chart and both strips receive the raw width and height values directly.
		ruler.measure(width, height);
		topScroll.measure(width, height);
		bottomScroll.measure(width, height);
		
		// Labels and cells are forced to the same fixed sizes that onLayout gives their frames.
		label1.setWidth(leftMargin);
		label1.setHeight(labelHeight);
		label1.measure(leftMargin, labelHeight);
		label2.setWidth(leftMargin);
		label2.setHeight(labelHeight);
		label2.measure(leftMargin, labelHeight);
		label3.setWidth(leftMargin);
		label3.setHeight(labelHeight);
		label3.measure(leftMargin, labelHeight);
		label4.setWidth(leftMargin);
		label4.setHeight(labelHeight);
		label4.measure(leftMargin, labelHeight);
		label5.setWidth(leftMargin);
		label5.setHeight(labelHeight);
		label5.measure(leftMargin, labelHeight);
		for (Iterator ite = cells.iterator(); ite.hasNext();) {
			TextView cell = (SlantedTextView) ite.next();
			cell.setWidth(columnWidth);
			cell.setHeight(columnHeight);
			cell.measure(columnWidth, columnHeight);
		}
		
		// 大きさを設定する
		setMeasuredDimension(width, height);
	}
	
	/* (非 Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		
		// イベントを飲み込む
		return true;
	}
}
