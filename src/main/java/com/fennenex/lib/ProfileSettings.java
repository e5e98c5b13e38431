/*
 * Stores profile values in the private SharedPreferences file "Profile" behind a process-wide
 * singleton. Setters write and commit one key at a time, and getters return a fixed default when a
 * key is absent. Only the context of the first getInstance call is used to open the file.
 */
package com.fennenex.lib;

import android.content.Context;
import android.content.SharedPreferences;

public final class ProfileSettings {
	
	private SharedPreferences preferences;
	
	private static ProfileSettings instance;
	
	private ProfileSettings(Context ctx) {
		preferences = ctx.getSharedPreferences("Profile", Context.MODE_PRIVATE);
	}
	
	public static ProfileSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileSettings(context);
        }
        return instance;
    }
	
	/**
	 * arr needs at least 24 entries, one for each slot 0 to 23; each is committed on its own, so
	 * one call makes 24 separate commits.
	 */
	public void setCorrectionRules(float[] arr) {
		for (int i = 0; i < 24; i++) {
			preferences.edit().putFloat("CorrectionRules" + i, arr[i]).commit();
		}
	}
	
	/**
	 * Slots never written read back as -1.
	 */
	public float[] getCorrectionRules() {
		float[] ret = new float[24];
		for (int i = 0; i < 24; i++) {
			ret[i] = preferences.getFloat("CorrectionRules" + i, -1);
		}
		return ret;
	}
	
	/**
	 * Same 24-slot layout under the BeFactors prefix; a shorter array throws only after the
	 * earlier slots were already committed.
	 */
	public void setBeFactors(float[] arr) {
		for (int i = 0; i < 24; i++) {
			preferences.edit().putFloat("BeFactors" + i, arr[i]).commit();
		}
	}
	
	public float[] getBeFactors() {
		float[] ret = new float[24];
		for (int i = 0; i < 24; i++) {
			ret[i] = preferences.getFloat("BeFactors" + i, -1);
		}
		return ret;
	}

	public void setTargetRangeMin(int x) {
		preferences.edit().putInt("BlutZuckerZielBereichMin", x).commit();
	}
	
	public int getTargetRangeMin() {
		// With the defaults 50 and 150, getTargetBound in GlucoseFormatter gives a midpoint of
		// 100; the upper limit defaults to 200.
		return preferences.getInt("BlutZuckerZielBereichMin", 50); 
	}

	public void setTargetRangeMax(int x) {
		preferences.edit().putInt("BlutZuckerZielBereichMax", x).commit();
	}
	
	public int getTargetRangeMax() {
		return preferences.getInt("BlutZuckerZielBereichMax", 150); 
	}
	
	public int getTargetLimitMax() {
		return preferences.getInt("BlutZuckerZielGrenzbereichMax", 200);  
	}
	
	public int getTimeBeforeBreakfast() {
		return preferences.getInt("UhrzeitenVorFruehstueck", 600);
	}
	
	public int getTimeAfterBreakfast() {
		return preferences.getInt("UhrzeitenNachFruehstueck", 900);
	}
	
	public int getTimeBeforeLunch() {
		return preferences.getInt("UhrzeitenVorMittag", 1100);
	}
	
	public int getTimeAfterLunch() {
		return preferences.getInt("UhrzeitenNachMittag", 1400);
	}
	
	public int getTimeBeforeDinner() {
		return preferences.getInt("UhrzeitenVorAbend", 1700);
	}
	
	public int getTimeAfterDinner() {
		return preferences.getInt("UhrzeitenNachAbend", 2000);
	}
	
	public int getNightStart() {
		return preferences.getInt("UhrzeitenNachtVon", 2300);
	}
	
	public void setGlucoseUnit(int x) {
		preferences.edit().putInt("BlutZuckerEinheit", x).commit();
	}
	
	public int getGlucoseUnit() {
		// 0 is the default; formatGlucose divides by 18.0182 for any other value.
		return preferences.getInt("BlutZuckerEinheit", 0); 
	}
	
	public int getBolusDuration() {
		return preferences.getInt("WirkdauerBolus", 0);
	}
	
	public void setBolusActionDurationF(float x) {
		preferences.edit().putFloat("WirkdauerBolusF", x).commit();
	}
	
	public void setExchangeUnitEnabled(boolean b) {
		preferences.edit().putBoolean("IsAustauschEinheit", b).commit();
	}
	
	public boolean isExchangeUnitEnabled() {
		return preferences.getBoolean("IsAustauschEinheit", false);
	}
	
	public void setExchangeUnit(String x) {
		preferences.edit().putString("AustauschEinheit", x).commit();
	}
	
	/**
	 * buildEntrySummary shows the default "BE" only when isExchangeUnitEnabled is true, and that
	 * flag defaults to false.
	 */
	public String getExchangeUnit() {
		return preferences.getString("AustauschEinheit", "BE");
	}

	public void setExchangeFactor(float x) {
		preferences.edit().putFloat("AustauschFaktor", x).commit();
	}
	
	public float getExchangeFactor() {
		// Defaults to 12.0 when never set.
		return preferences.getFloat("AustauschFaktor", 12.0f);
	}
	
	public void setBolusTotalFormat(int x) {
		preferences.edit().putInt("BolusTotalFormat", x).commit();
	}
	
	public int getBolusTotalFormat() {
		return preferences.getInt("BolusTotalFormat", 0);
	}
	
	public boolean usesKg() {
		// Defaults to true when the key was never written.
		return preferences.getBoolean("Kg", true);  
	}
	
	public void setUseKg(boolean b) {
		preferences.edit().putBoolean("Kg", b).commit();
	}
}
