/*
 * Draws a stretched background bitmap, vertical grid lines at caller-supplied x positions, two
 * horizontal lines at the profile's target range minimum and maximum, and the readings as a
 * polyline with a gradient fill below. Callers set data, rangeDays, maxValue and xPositions first;
 * onDraw skips everything only when data is null. Points are placed horizontally by seconds since
 * midnight of the start date and vertically from 0 up to maxValue.
 */
package com.fennenex.app.gui.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;

import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.stats.SummaryData;
import com.fennenex.lib.time.TimeUtils;

import java.util.Calendar;
import java.util.Vector;

/**
 * 血糖値の傾向の表示。
 */
public class TrendView extends View {
	
	/** グラフの左側 */
	public static final int chartLeft = (int) (30 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
	/** グラフの下側 */
	public static final int bottomInset = (int) (18 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
	/** 縦線の終点 */
	protected final static float verticalLineEnd = 2 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density;
	/** 画像のセットデータ */
	protected SummaryData data;
	/** 表示日数 */
	protected int rangeDays;
	/** 最大値 */
	protected float maxValue;
	/** 最小値 */
	protected float minValue;
	/** 目盛りの縦線の位置 */
	protected Vector xPositions;
	
	protected Paint gridPaint = new Paint();
	protected Paint guidePaint = new Paint();
	protected Paint curvePaint = new Paint();
	
	protected static final Rect sourceRect =
		new Rect(0, 0,
				BitmapCache.getStatGraph().getWidth(), BitmapCache.getStatGraph().getHeight());
	/**
	 * destRect is static and rewritten in every onDraw, so all instances share one rectangle that
	 * is resized just before each bitmap draw.
	 */
	protected static final Rect destRect =
		new Rect(0, 0, 0, 0);
	
	/** 塗りつぶしのパス */
	protected Path fillPath = new Path();
	
	/** 塗りつぶしペイント */
	protected Paint fillPaint = new Paint();
	/** グラデーション */
	protected LinearGradient gradient;
	/**
	 * These collect each curve vertex during onDraw; they are cleared every draw and then used to
	 * build fillPath.
	 */
	protected Vector pointX = new Vector();
	protected Vector pointY = new Vector();
	
	/** グラデーションの高さ */
	protected float gradientHeight = -1;
	/** コンテキスト */
	private Context context;
	
	/**
	 * コンストラクタ。
	 * 
	 * @param context コンテキスト
	 */
	public TrendView(Context context) {
		
		// 親を呼ぶ
		super(context);
		
		this.context = context;
		
		// Grid lines are dark gray, the curve is translucent white at 2 px, and the target lines
		// are translucent green at 1 px.
		gridPaint.setColor(0xFF3C3C3C);
		
		// 曲線と目標範囲の線のペイント
		curvePaint.setColor(0xCCFFFFFF);
		curvePaint.setStrokeWidth(2);
		guidePaint.setColor(0x4000FF80);
		guidePaint.setStrokeWidth(1);
		
		setBackgroundColor(0xFF333333);
	}

	/**
	 * 何もしない。
	 */
	public static void prepare() {
	}
	
	/**
	 * グラデーションを生成する。
	 * 
	 * @param height グラデーションの高さ
	 */
	protected void updateGradient(float height) {
		gradientHeight = height;
		// The fill fades from opaque blue at the top to nearly clear at the given height, and
		// MIRROR reflects it past that height.
		gradient = new LinearGradient(0, 0, 0, height, 0xFF003380, 0x33000A19, Shader.TileMode.MIRROR);
	}
	
	/**
	 * 表示日数を設定する。
	 * 
	 * @param rangeDays 表示日数
	 */
	public final void setRangeDays(int rangeDays) {
		this.rangeDays = rangeDays;
	}
	
	/**
	 * データを設定する。
	 * 
	 * @param data データ
	 */
	public final void setData(SummaryData data) {
		this.data = data;
	}
	
	/**
	 * 縦線の位置を設定する。
	 * 
	 * @param xPositions
	 */
	public final void setXPositions(Vector xPositions) {
		this.xPositions = xPositions;
	}
	
	/**
	 * 最大値を設定する。
	 * 
	 * @param maxValue
	 */
	public final void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}
	
	/**
	 * 最小値を設定する。
	 * 
	 * @param minValue
	 */
	public final void setMinValue(float minValue) {
		this.minValue = minValue;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		// データがある場合
		if (data != null) {

			// The cached bitmap is stretched over the whole view.
			Bitmap bitmap = BitmapCache.getStatGraph();
			destRect.right = getWidth();
			destRect.bottom = getHeight();
			canvas.drawBitmap(bitmap, sourceRect, destRect, null);

			// グラフの下の余白
			float bottomMargin = bottomInset;
			// グラフの左の余白
			float leftMargin = chartLeft;
			// The margins are given in bitmap pixels and scaled by the view-to-bitmap ratio; a
			// view twice the bitmap's width doubles leftMargin.
			float yPerPx = (float) getHeight() / sourceRect.bottom;
			float xPerPx = (float) getWidth() / sourceRect.right;
			
			bottomMargin = bottomMargin * yPerPx;
			leftMargin = leftMargin * xPerPx;

			int i = 1;
			
			float xOffset = 0;
			float y = getHeight() - bottomMargin;
			
			// The loop starts at 1, so no line is drawn at xPositions entry 0. Each line runs from
			// the chart bottom up to verticalLineEnd.
			for (; i < xPositions.size(); i++) {
				xOffset = (Float) xPositions.elementAt(i);
				canvas.drawLine(xOffset, y, xOffset, verticalLineEnd, gridPaint);
			}
			
			// データが存在する場合
			if (data != null && data.getReadings().size() > 0) {
				
				// 表示可能範囲のy座標
				float viewableYValue = getHeight() - bottomMargin;
				
				// グラデーションを更新する
				if (viewableYValue != gradientHeight) {
					// The gradient is rebuilt only when the plotting height changes.
					updateGradient(viewableYValue);
				}
				
				// 表示可能範囲のx座標
				float visibleXValue = getWidth() - leftMargin;
				// 1秒あたりの幅
				float xPerSec = visibleXValue / (rangeDays * 24 * 60 * 60);
				// rangeDays days of seconds span the width past leftMargin, and 0 to maxValue span
				// the plotting height. Example: width 830, leftMargin 30, 1 day gives 800/86400 px
				// per second; maxValue 300 over 300 px gives 1 px per unit.
				float yPerUnit = viewableYValue / maxValue;
				
				// 下の基準のy座標
				y = getHeight() - bottomMargin - ProfileSettings.getInstance(context).getTargetRangeMin() * yPerUnit;
				float x = leftMargin;
				float x2 = getWidth(); xOffset = x2;
				float y2 = y;
				
				// 横線を描画する
				canvas.drawLine(x, y, xOffset, y2, guidePaint);
				
				// The upper target line uses the same scale and reuses the right end, xOffset,
				// from the lower line.
				y = getHeight() - bottomMargin - ProfileSettings.getInstance(context).getTargetRangeMax() * yPerUnit;
				x = leftMargin;
				y2 = y;
				
				// 横線を描画する
				canvas.drawLine(x, y, xOffset, y2, guidePaint);

				// 最初の日付の00:00:00
				Calendar firstDate = TimeUtils.toCalendar(TimeUtils.dateKey(data.getStartDate()), 0, 0, 0);
				
				// 値
				Vector readings = data.getReadings();
				// 時刻
				Vector timestamps = data.getTimestamps();
				
				// 0番
				// 原点
				x = leftMargin +
					TimeUtils.elapsedSeconds(TimeUtils.calendarFromTimestamp(((Long) timestamps.elementAt(0)).longValue()), firstDate) * xPerSec;
				// The first reading starts the polyline; the timestamps must be Long and the
				// readings Float, one of each per point.
				y = viewableYValue - (Float) readings.elementAt(0) * yPerUnit;
				x2 = x;
				y2 = y;
				
				this.pointX.clear();
				this.pointY.clear();
				
				pointX.add((Object)x);
				pointY.add((Object)y);
				
				// 全体
				for (i = 1; i < readings.size(); i++) {
					
					xOffset = leftMargin +
						TimeUtils.elapsedSeconds(TimeUtils.calendarFromTimestamp(((Long) timestamps.elementAt(i)).longValue()), firstDate) * xPerSec;
					y2 = viewableYValue - (Float) readings.elementAt(i) * yPerUnit;
					
					// Each segment runs from the previous point (x2, y) to the current one, and
					// then the current point becomes the previous.
					canvas.drawLine(x2, y, xOffset, y2, curvePaint);
					
					x = xOffset; x2 = xOffset;
					y = y2;
					
					pointX.add((Object)x);
					pointY.add((Object)y);
				}
				
				// パスを設定する
				fillPath.reset();
				
				// 原点
				fillPath.moveTo((Float)pointX.elementAt(0), viewableYValue);
				
				// 描画
				for( i=0; i<pointX.size(); ++i ){
					// The +1 puts the fill edge one pixel below the curve.
					fillPath.lineTo((Float)pointX.elementAt(i), (Float)pointY.elementAt(i) + 1);
				}
				
				// 終点
				fillPath.lineTo((Float)pointX.elementAt(pointX.size() - 1), viewableYValue);
				
				// Closing the path joins the last point's baseline back to the first, so the fill
				// runs along the chart bottom.
				fillPath.close();
				fillPaint.setShader(gradient);
				canvas.drawPath(fillPath, fillPaint);
			}
		}
	}
}
