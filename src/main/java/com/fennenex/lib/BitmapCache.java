/*
 * Keeps one lazily decoded Bitmap per drawable resource in static fields, so every caller in the
 * process shares the same instance. Each getter checks its field, decodes the resource through
 * BitmapFactory with the resources of ContextHolder.getAnyContext() on the first call, stores the
 * result and returns it on later calls. No method here clears a field, so a bitmap stays in memory
 * once used. Fields are read and written without locking. Two getters take an index: one maps 0 to
 * 5 onto six paging images, the other serves a one-element array.
 */
package com.fennenex.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meldevio.fennenex.app.R;

public final class BitmapCache {

	/**
	 * Cache slots for the selected top, middle and bottom black cell images; each stays null until
	 * its getter first decodes it.
	 */
	private static Bitmap blackCellTopSelectedBitmap;
	private static Bitmap blackCellMiddleSelectedBitmap;
	private static Bitmap blackCellBottomSelectedBitmap;
	
	/**
	 * Filled by getBolusRechnerTopCell and getBolusRechnerBottomCell, each decoded independently
	 * of the other.
	 */
	private static Bitmap bolusRechnerBottomCellBitmap;
	private static Bitmap bolusRechnerTopCellBitmap;
	
	/**
	 * Four slots for the diag getters: better, worse, same and unknown.
	 */
	private static Bitmap diagBetterBitmap;
	private static Bitmap diagWorseBitmap;
	private static Bitmap diagSameBitmap;
	private static Bitmap diagUnknownBitmap;
	
	private static Bitmap infoButtonBitmap;
	
	/**
	 * Unselected segmented-control pieces; the three selected counterparts below are separate
	 * resources, decoded separately.
	 */
	private static Bitmap segmentedCtrlLeftBitmap;
	private static Bitmap segmentedCtrlMiddleBitmap;
	private static Bitmap segmentedCtrlRightBitmap;
	
	private static Bitmap segmentedCtrlLeftSelectedBitmap;
	private static Bitmap segmentedCtrlMiddleSelectedBitmap;
	private static Bitmap segmentedCtrlRightSelectedBitmap;

	/**
	 * Created with length 1 by getAdMobBitmap, so only index 0 ever holds a bitmap.
	 */
	private static Bitmap[] adMobBitmaps;
	
	private static Bitmap trendBlackCellBottomBlankBitmap;
	
	/**
	 * Blank black cell pieces for top, middle and bottom, plus a combined top-and-bottom piece and
	 * a header, all decoded with the two-argument decodeResource.
	 */
	private static Bitmap blackCellTopBlankBitmap;
	private static Bitmap blackCellMiddleBlankBitmap;
	private static Bitmap blackCellBottomBlankBitmap;
	private static Bitmap blackCellTopAndBottomBitmap;
	private static Bitmap blackCellHeaderBitmap;
	
	private static Bitmap disclosureArrowBitmap;
	private static Bitmap navigationBarBitmap;
	
	private static Bitmap pieStatisticInfoTableBitmap;
	
	private static Bitmap sphereYellowBitmap;
	private static Bitmap sphereRedBitmap;
	private static Bitmap sphereGreenBitmap;
	private static Bitmap sphereOrangeBitmap;

	private static Bitmap statGraphBitmap;
	
	private static Bitmap smileyVeryGoodBitmap;
	private static Bitmap smileyGoodBitmap;
	
	private static Bitmap smileySatisfactoryBitmap;
	private static Bitmap smileyBadBitmap;
	
	private static Bitmap smileyUnknownBitmap;
	
	/**
	 * Six paging slots, reached only through getPagingBitmap with index 0 to 5.
	 */
	private static Bitmap pagingBitmap1;
	private static Bitmap pagingBitmap2;
	private static Bitmap pagingBitmap3;
	private static Bitmap pagingBitmap4;
	private static Bitmap pagingBitmap5;
	private static Bitmap pagingBitmap6;
	
	/**
	 * Returns the shared instance, so callers must not recycle or change it: later calls and other
	 * callers get the same object. If decodeResource returns null, the field stays null and the
	 * next call decodes again.
	 */
	public static Bitmap getBolusRechnerBottomCell() {
		if (bolusRechnerBottomCellBitmap == null) {
			bolusRechnerBottomCellBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.bolus_rechner_bottom_cell, null);
		}
    	return bolusRechnerBottomCellBitmap;
    }
	
	/**
	 * Same lazy pattern as the bottom cell; passing null options gives default decoding, like the
	 * two-argument form used by other getters.
	 */
	public static Bitmap getBolusRechnerTopCell() {
		if (bolusRechnerTopCellBitmap == null) {
			bolusRechnerTopCellBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.bolus_rechner_top_cell, null);
		}
    	return bolusRechnerTopCellBitmap;
    }
	
	/**
	 * Decodes the trend variant of the blank bottom cell, a resource separate from
	 * black_cell_bottom_blank, cached in its own field.
	 */
	public static Bitmap getTrendBlackCellBottomBlank() {
    	if (trendBlackCellBottomBlankBitmap == null) {
    		trendBlackCellBottomBlankBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.trend_pp_black_cell_bottom_blank, null);
    	}
    	return trendBlackCellBottomBlankBitmap;
    }
	
	/**
	 * The three unselected segment pieces are cached independently, so loading one does not load
	 * the others.
	 */
	public static Bitmap getSegmentedCtrlLeft() {
    	if (segmentedCtrlLeftBitmap == null) {
    		segmentedCtrlLeftBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.segmented_ctrl_left, null);
    	}
    	return segmentedCtrlLeftBitmap;
    }
	
	public static Bitmap getSegmentedCtrlMiddle() {
    	if (segmentedCtrlMiddleBitmap == null) {
    		segmentedCtrlMiddleBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.segmented_ctrl_middle, null);
    	}
    	return segmentedCtrlMiddleBitmap;
    }
	
	public static Bitmap getSegmentedCtrlRight() {
    	if (segmentedCtrlRightBitmap == null) {
    		segmentedCtrlRightBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.segmented_ctrl_right, null);
    	}
    	return segmentedCtrlRightBitmap;
    }
	
	/**
	 * Selected segment pieces are distinct resources; a control that switches state needs both the
	 * plain and the selected getter.
	 */
	public static Bitmap getSegmentedCtrlLeftSelected() {
    	if (segmentedCtrlLeftSelectedBitmap == null) {
    		segmentedCtrlLeftSelectedBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.segmented_ctrl_left_sel, null);
    	}
    	return segmentedCtrlLeftSelectedBitmap;
    }
	
	public static Bitmap getSegmentedCtrlMiddleSelected() {
    	if (segmentedCtrlMiddleSelectedBitmap == null) {
    		segmentedCtrlMiddleSelectedBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.segmented_ctrl_middle_sel, null);
    	}
    	return segmentedCtrlMiddleSelectedBitmap;
    }
	
	public static Bitmap getSegmentedCtrlRightSelected() {
    	if (segmentedCtrlRightSelectedBitmap == null) {
    		segmentedCtrlRightSelectedBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.segmented_ctrl_right_sel, null);
    	}
    	return segmentedCtrlRightSelectedBitmap;
    }
	
	/**
	 * Like every getter here, the first call does the decoding on the calling thread, and later
	 * calls only read the field.
	 */
	public static Bitmap getNavigationBar() {
    	if (navigationBarBitmap == null) {
    		navigationBarBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.navigation_bar, null);
    	}
    	return navigationBarBitmap;
    }
	
	/**
	 * The array is built and filled with ad_mob_1 on the first call whatever index is asked for;
	 * after that index 0 returns that bitmap and any other index, such as 1, throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Bitmap getAdMobBitmap(int index) {
		if (adMobBitmaps == null) {
			adMobBitmaps = new Bitmap[1];
			adMobBitmaps[0] = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.ad_mob_1);
		}
		return adMobBitmaps[index];
	}
	
	/**
	 * Uses the two-argument decodeResource, which decodes with default options just as the
	 * null-options calls do.
	 */
	public static Bitmap getBlackCellHeader() {
		if (blackCellHeaderBitmap == null) {
			blackCellHeaderBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.black_cell_header);
		}
    	return blackCellHeaderBitmap;
    }
	
	/**
	 * Maps index 0 to paging_1 up to index 5 to paging_6, decoding only the one asked for. Any
	 * other index, such as 6 or -1, matches no branch and returns null without touching a field.
	 */
	public static Bitmap getPagingBitmap(int index) {
		Bitmap ret = null;
		if (index == 0) {
			if (pagingBitmap1 == null) {
				pagingBitmap1 = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.paging_1, null);
			}
			ret = pagingBitmap1;
		} else if (index == 1) {
			if (pagingBitmap2 == null) {
				pagingBitmap2 = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.paging_2, null);
			}
			ret = pagingBitmap2;
		} else if (index == 2) {
			if (pagingBitmap3 == null) {
				pagingBitmap3 = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.paging_3, null);
			}
			ret = pagingBitmap3;
		} else if (index == 3) {
			if (pagingBitmap4 == null) {
				pagingBitmap4 = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.paging_4, null);
			}
			ret = pagingBitmap4;		
		} else if (index == 4) {
			if (pagingBitmap5 == null) {
				pagingBitmap5 = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.paging_5, null);
			}
			ret = pagingBitmap5;
		} else if (index == 5) {
			if (pagingBitmap6 == null) {
				pagingBitmap6 = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.paging_6, null);
			}
			ret = pagingBitmap6;
		}
    	return ret;
    }
	
	/**
	 * The blank cell getters share one pattern; each resource is decoded only on its own first
	 * request.
	 */
	public static Bitmap getBlackCellTopBlank() {
		if (blackCellTopBlankBitmap == null) {
    		blackCellTopBlankBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.black_cell_top_blank);
    	}
    	return blackCellTopBlankBitmap;
    }
	
	public static Bitmap getBlackCellMiddleBlank() {
		if (blackCellMiddleBlankBitmap == null) {
    		blackCellMiddleBlankBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.black_cell_middle_blank);
    	}
    	return blackCellMiddleBlankBitmap;
    }
	
	public static Bitmap getBlackCellBottomBlank() {
		if (blackCellBottomBlankBitmap == null) {
    		blackCellBottomBlankBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.black_cell_bottom_blank);
    	}
    	return blackCellBottomBlankBitmap;
    }
	
	public static Bitmap getBlackCellTopAndBottom() {
		if (blackCellTopAndBottomBitmap == null) {
    		blackCellTopAndBottomBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.black_cell_top_and_bottom);
    	}
    	return blackCellTopAndBottomBitmap;
    }
	
	public static Bitmap getDisclosureArrow() {
    	if (disclosureArrowBitmap == null) {
    		disclosureArrowBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.disclosure_arrow, null);
    	}
    	return disclosureArrowBitmap;
    }
	
	/**
	 * With default options decodeResource scales drawable resources for the screen density, so the
	 * cached size is the scaled one.
	 */
	public static Bitmap getPieStatisticInfoTable() {
    	if (pieStatisticInfoTableBitmap == null) {
    		pieStatisticInfoTableBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.pie_statistic_info_table, null);
    	}
    	return pieStatisticInfoTableBitmap;
    }
	
	/**
	 * The four sphere colours use separate fields and resources, so each is decoded at most once
	 * unless decoding fails.
	 */
	public static Bitmap getSphereYellow() {
    	if (sphereYellowBitmap == null) {
    		sphereYellowBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.sphere_yellow, null);
    	}
    	return sphereYellowBitmap;
    }
	
	public static Bitmap getSphereOrange() {
    	if (sphereOrangeBitmap == null) {
    		sphereOrangeBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.sphere_orange, null);
    	}
    	return sphereOrangeBitmap;
    }
	
	public static Bitmap getSphereGreen() {
    	if (sphereGreenBitmap == null) {
    		sphereGreenBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.sphere_green, null);
    	}
    	return sphereGreenBitmap;
    }
	
	public static Bitmap getSphereRed() {
    	if (sphereRedBitmap == null) {
    		sphereRedBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.sphere_red, null);
    	}
    	return sphereRedBitmap;
    }
	
	/**
	 * Same lazy pattern for the graph image.
	 */
	public static Bitmap getStatGraph() {
    	if (statGraphBitmap == null) {
    		statGraphBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.stat_graph, null);
    	}
    	return statGraphBitmap;
    }
	
	public static Bitmap getInfoButton() {
    	if (infoButtonBitmap == null) {
    		infoButtonBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.info_button, null);
    	}
    	return infoButtonBitmap;
    }
	
	/**
	 * Callers pick one diag image per state, and only the ones picked are ever decoded.
	 */
	public static Bitmap getDiagBetter() {
    	if (diagBetterBitmap == null) {
    		diagBetterBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.diag_better, null);
    	}
    	return diagBetterBitmap;
    }
	
	public static Bitmap getDiagSame() {
    	if (diagSameBitmap == null) {
    		diagSameBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.diag_same, null);
    	}
    	return diagSameBitmap;
    }
	
	public static Bitmap getDiagWorse() {
    	if (diagWorseBitmap == null) {
    		diagWorseBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.diag_worse, null);
    	}
    	return diagWorseBitmap;
    }
	
	public static Bitmap getDiagUnknown() {
    	if (diagUnknownBitmap == null) {
    		diagUnknownBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.diag_unknown, null);
    	}
    	return diagUnknownBitmap;
    }
	
	/**
	 * The smiley getters read smiley_sehrgut, smiley_gut, smiley_befriedigend, smiley_schlecht and
	 * smiley_unbekannt, whose names differ from the method names.
	 */
	public static Bitmap getSmileyVeryGood() {
    	if (smileyVeryGoodBitmap == null) {
    		smileyVeryGoodBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.smiley_sehrgut, null);
    	}
    	return smileyVeryGoodBitmap;
    }
	
	public static Bitmap getSmileyGood() {
    	if (smileyGoodBitmap == null) {
    		smileyGoodBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.smiley_gut, null);
    	}
    	return smileyGoodBitmap;
    }
	
	public static Bitmap getSmileySatisfactory() {
    	if (smileySatisfactoryBitmap == null) {
    		smileySatisfactoryBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.smiley_befriedigend, null);
    	}
    	return smileySatisfactoryBitmap;
    }
	
	public static Bitmap getSmileyBad() {
    	if (smileyBadBitmap == null) {
    		smileyBadBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.smiley_schlecht, null);
    	}
    	return smileyBadBitmap;
    }
	
	public static Bitmap getSmileyUnknown() {
    	if (smileyUnknownBitmap == null) {
    		smileyUnknownBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.smiley_unbekannt, null);
    	}
    	return smileyUnknownBitmap;
    }
	
	/**
	 * The last three getters load the selected black cell pieces; they pair with the blank pieces
	 * but are cached in separate fields.
	 */
	public static Bitmap getBlackCellTopSelected() {
    	if (blackCellTopSelectedBitmap == null) {
    		blackCellTopSelectedBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.black_cell_top_selected, null);
    	}
    	return blackCellTopSelectedBitmap;
    }
	
	public static Bitmap getBlackCellMiddleSelected() {
    	if (blackCellMiddleSelectedBitmap == null) {
    		blackCellMiddleSelectedBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.black_cell_middle_selected, null);
    	}
    	return blackCellMiddleSelectedBitmap;
    }
	
	/**
	 * Once decoded, this bitmap stays referenced by its static field like every other one in this
	 * class.
	 */
	public static Bitmap getBlackCellBottomSelected() {
    	if (blackCellBottomSelectedBitmap == null) {
    		blackCellBottomSelectedBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.black_cell_bottom_selected, null);
    	}
    	return blackCellBottomSelectedBitmap;
    }
}
