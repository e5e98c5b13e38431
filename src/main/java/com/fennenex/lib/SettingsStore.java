/*
 * Keeps the app's settings in one private SharedPreferences file named "Settings". Typed getters
 * pass a default that is returned when a key was never written, and setters commit at once. A
 * single shared instance is created lazily. Several settings are lists packed into one string with
 * ";" between entries: device ids for visibility, NFC and polling, "serial-ADDRESS" pairs,
 * "id-serial" links and "serial-timestamp" pairs. The methods for these read the string, split it,
 * edit it, rejoin it and write it back. Adding or removing an address also adds or removes the
 * matching id-serial link, and the visible ids are cached in memory as well.
 */
package com.fennenex.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennenex.lib.time.TimeUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public final class SettingsStore {
    /**
     * Set by the first getInstance call and reused after that.
     */
    private static SettingsStore instance;
    
    private SharedPreferences prefs;
    /**
     * In-memory copy of the "VisibleUdtes" list; stays null until getVisibleIds first loads it.
     */
    private Vector visibleIds;

    private SettingsStore(Context context) {
        // Uses the application context, so the store keeps no reference to the component that
        // first asked for it.
        prefs = context.getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    public static SettingsStore getInstance(Context context) {
        // Only the first call's context is used; later calls return the existing instance whatever
        // context they pass.
        if (instance == null) {
            instance = new SettingsStore(context);
        }
        return instance;
    }

    public final boolean isAmPm() {
        return prefs.getBoolean("AmPm", false);
    }

    public final void setAmPm(boolean amPm) {
        // commit writes synchronously, and its boolean result is dropped here and in every other
        // setter.
        prefs.edit().putBoolean("AmPm", amPm).commit();
    }

    public final boolean isRoundTime() {
        return prefs.getBoolean("RoundTime", false);
    }

    public final void setRoundTime(boolean roundTime) {
        prefs.edit().putBoolean("RoundTime", roundTime).commit();
    }

    public final boolean isUsDateFormat() {
        return prefs.getBoolean("USDateFormat", false);
    }

    public final void setUsDateFormat(boolean usDateFormat) {
        prefs.edit().putBoolean("USDateFormat", usDateFormat).commit();
    }

    public final boolean isEventVisible() {
        // The visibility flags from here down to isRemarkVisible all default to true, so each type
        // is shown until it is switched off.
        return prefs.getBoolean("EreignisSichtbar", true);
    }

    public final void setEventVisible(boolean ereignisSichtbar) {
        prefs.edit().putBoolean("EreignisSichtbar", ereignisSichtbar).commit();
    }

    public final boolean isBolusVisible() {
        return prefs.getBoolean("BolusSichtbar", true);
    }

    public final void setBolusVisible(boolean bolusSichtbar) {
        prefs.edit().putBoolean("BolusSichtbar", bolusSichtbar).commit();
    }

    public final boolean isBeKheVisible() {
        return prefs.getBoolean("BeKheSichtbar", true);
    }

    public final void setBeKheVisible(boolean beKheSichtbar) {
        prefs.edit().putBoolean("BeKheSichtbar", beKheSichtbar).commit();
    }

    public final boolean isBasalVisible() {
        return prefs.getBoolean("BasalSichtbar", true);
    }

    public final void setBasalVisible(boolean basalSichtbar) {
        prefs.edit().putBoolean("BasalSichtbar", basalSichtbar).commit();
    }

    public final boolean isBloodPressureVisible() {
        return prefs.getBoolean("BlutdruckSichtbar", true);
    }

    public final void setBloodPressureVisible(boolean blutdruckSichtbar) {
        prefs.edit().putBoolean("BlutdruckSichtbar", blutdruckSichtbar).commit();
    }

    public final boolean isWeightVisible() {
        return prefs.getBoolean("GewichtSichtbar", true);
    }

    public final void setWeightVisible(boolean gewichtSichtbar) {
        prefs.edit().putBoolean("GewichtSichtbar", gewichtSichtbar).commit();
    }

    public final boolean isSportVisible() {
        return prefs.getBoolean("SportSichtbar", true);
    }

    public final void setSportVisible(boolean sportSichtbar) {
        prefs.edit().putBoolean("SportSichtbar", sportSichtbar).commit();
    }

    public final boolean isRemarkVisible() {
        return prefs.getBoolean("BemerkungSichtbar", true);
    }

    public final void setRemarkVisible(boolean bemerkungSichtbar) {
        prefs.edit().putBoolean("BemerkungSichtbar", bemerkungSichtbar).commit();
    }

    public final void setStatisticsPeriod(int period) {
        prefs.edit().putInt("StatistikZeitraum", period).commit();
    }

    public final int getStatisticsPeriod() {
        // The period defaults to 2, and both statistics dates default to -1 when never stored.
        return prefs.getInt("StatistikZeitraum", 2);
    }

    public final void setStatisticsDateFrom(int date) {
        prefs.edit().putInt("StatistikDateVon", date).commit();
    }

    public final int getStatisticsDateFrom() {
        return prefs.getInt("StatistikDateVon", -1);
    }

    public final void setStatisticsDateTo(int date) {
        prefs.edit().putInt("StatistikDateBis", date).commit();
    }

    public final int getStatisticsDateTo() {
        return prefs.getInt("StatistikDateBis", -1);
    }

    public final void setBloodSugarMeasurementCount(int count) {
        prefs.edit().putInt("StatistikBlutzuckerMesszeiten", count).commit();
    }

    public final int getBloodSugarMeasurementCount() {
        return prefs.getInt("StatistikBlutzuckerMesszeiten", 2);
    }

    public final boolean isHba1cInterpolating() {
        // This class only reads this key, so it stays false unless something else writes it.
        return prefs.getBoolean("HBA1CInterpolieren", false);
    }

    public final void setTrendPeriod(int period) {
        prefs.edit().putInt("TrendZeitraum", period).commit();
    }

    public final int getTrendPeriod() {
        return prefs.getInt("TrendZeitraum", 2);
    }

    public final void setTrendMeasurementCount(int count) {
        prefs.edit().putInt("TrendMesszeiten", count).commit();
    }

    public final int getTrendMeasurementCount() {
        return prefs.getInt("TrendMesszeiten", 2);
    }

    public final float getTrendFrequencyVeryGood() {
        // The trend thresholds below are only read here, each with a fixed default in three
        // grades: frequency, HbA1c, standard deviation and PP range.
        return prefs.getFloat("TrendMesshaeufigkeitSehrGut", 3f);
    }

    public final float getTrendFrequencyGood() {
        return prefs.getFloat("TrendMesshaeufigkeitGut", 3f);
    }

    public final float getTrendFrequencySatisfactory() {
        return prefs.getFloat("TrendMesshaeufigkeitBefriedigend", 2f);
    }

    public final float getTrendHba1cVeryGood() {
        return prefs.getFloat("TrendHbA1CSehrGut", 6.5f);
    }

    public final float getTrendHba1cGood() {
        return prefs.getFloat("TrendHbA1CGut", 7.5f);
    }

    public final float getTrendHba1cSatisfactory() {
        return prefs.getFloat("TrendHbA1CBefriedigend", 9f);
    }

    public final float getTrendStdDevVeryGood() {
        return prefs.getFloat("TrendStandardabweichungSehrGut", 60f);
    }

    public final float getTrendStdDevGood() {
        return prefs.getFloat("TrendStandardabweichungGut", 70f);
    }

    public final float getTrendStdDevSatisfactory() {
        return prefs.getFloat("TrendStandardabweichungBefriedigend", 80f);
    }

    public final float getTrendPpRangeVeryGood() {
        return prefs.getFloat("TrendPPLageSehrGut", 60f);
    }

    public final float getTrendPpRangeGood() {
        return prefs.getFloat("TrendPPLageGut", 80f);
    }

    public final float getTrendPpRangeSatisfactory() {
        return prefs.getFloat("TrendPPLageBefriedigend", 100f);
    }

    public final int getPpSeaMin() {
        return prefs.getInt("PpSeaMin", 60);
    }

    public final int getPpSeaMax() {
        return prefs.getInt("PpSeaMax", 120);
    }

    public final void setFontColor(int fontColor) {
        prefs.edit().putInt("FontColor", fontColor).commit();
    }

    public final int getFontColor() {
        // As an int, 0xff0099cc is negative because its top byte ff sets the sign bit.
        return prefs.getInt("FontColor", (int) 0xff0099cc);
    }

    public final int getAdCycleCount() {
        return prefs.getInt("AdCycleCount", 0);
    }

    public final void setAdCycleCount(int cycleCount) {
        prefs.edit().putInt("AdCycleCount", cycleCount).commit();
    }

    public final void setOnlinePassword(String onlinePassword) {
        prefs.edit().putString("OnlinePassword", onlinePassword).commit();
        // Writing a new plain password clears the coded one, so a coded value is never left paired
        // with a different password; this costs a second commit.
        setCodedOnlinePassword("");
    }

    public final String getOnlinePassword() {
        return prefs.getString("OnlinePassword", "");
    }

    public final void setCodedOnlinePassword(String codedPassword) {
        prefs.edit().putString("CodedOnlinePassword", codedPassword).commit();
    }

    public final String getCodedOnlinePassword() {
        return prefs.getString("CodedOnlinePassword", "");
    }

    public final void setNightAutoSync(boolean nightAutoSync) {
        prefs.edit().putBoolean("NightAutoSync", nightAutoSync).commit();
    }

    public final boolean isNightAutoSync() {
        return prefs.getBoolean("NightAutoSync", false);
    }

    public final void setLastNightSync(int lastNightSync) {
        prefs.edit().putInt("LastNightSync", lastNightSync).commit();
    }

    public final int getLastNightSync() {
        return prefs.getInt("LastNightSync", 0);
    }

    public final void setAppFinishAutoSync(boolean appFinishAutoSync) {
        prefs.edit().putBoolean("AppFinishAutoSync", appFinishAutoSync).commit();
    }

    public final boolean isAppFinishAutoSync() {
        return prefs.getBoolean("AppFinishAutoSync", false);
    }

    public final void setLastEmailSync(int lastEmailSync) {
        prefs.edit().putInt("LastEmailSync", lastEmailSync).commit();
    }

    public final int getLastEmailSync() {
        // When nothing is stored, the default comes from TimeUtils.dateKey on a fresh Calendar, so
        // it is computed again on each call.
        return prefs.getInt("LastEmailSync", TimeUtils.dateKey(Calendar.getInstance()));
    }

    public final void setLastSuccessAboCheck(long lastSuccessAboCheck) {
        prefs.edit().putLong("LastSuccessAboCheck", lastSuccessAboCheck).commit();
    }

    public final long getLastSuccessAboCheck() {
        return prefs.getLong("LastSuccessAboCheck", 0L);
    }

    public final void setAboValidUntil(long aboValidUntil) {
        prefs.edit().putLong("AboValidUntil", aboValidUntil).commit();
    }

    public final long getAboValidUntil() {
        return prefs.getLong("AboValidUntil", 140975661476498566L);
    }

    public final void setAppMode(int appMode) {
        prefs.edit().putInt("AppMode", appMode).commit();
    }

    public final void setSerialNumber(String serialNumber) {
        prefs.edit().putString("SerialNumber", serialNumber).commit();
    }

    public final String getSerialNumber() {
        return prefs.getString("SerialNumber", "");
    }

    public final void setOnlineUserName(String onlineUserName) {
        prefs.edit().putString("OnlineUserName", onlineUserName).commit();
    }

    public final String getOnlineUserName() {
        return prefs.getString("OnlineUserName", "");
    }

    /**
     * Address of the sync service (sync, salt, licence and subscription requests); by default the
     * maker's, set to a stand-in on this machine for runs and tests.
     */
    public final void setSyncServerUrl(String syncServerUrl) {
        prefs.edit().putString("SyncServerUrl", syncServerUrl).commit();
    }

    public final String getSyncServerUrl() {
        return prefs.getString("SyncServerUrl", "https://sync.example/frmJavaSync.aspx");
    }

    public final void setTransactionNumber(String transactionNumber) {
        prefs.edit().putString("TransaktionsNummer", transactionNumber).commit();
    }

    public final String getTransactionNumber() {
        return prefs.getString("TransaktionsNummer", "");
    }

    public final void setLicenseNumber(String licenseNumber) {
        prefs.edit().putString("LizenzNummer", licenseNumber).commit();
    }

    public final String getLicenseNumber() {
        return prefs.getString("LizenzNummer", "");
    }

    public final void setSaveDataOnSdCard(boolean saveDataOnSdCard) {
        prefs.edit().putBoolean("SaveDataOnSDCard", saveDataOnSdCard).commit();
    }

    public final boolean isSaveDataOnSdCard() {
        return prefs.getBoolean("SaveDataOnSDCard", false);
    }

    public final void setConfirmSms(boolean confirmSms) {
        prefs.edit().putBoolean("ConfirmSMS", confirmSms).commit();
    }

    public final boolean isConfirmSms() {
        return prefs.getBoolean("ConfirmSMS", false);
    }

    public final void setReceiverNameSms(String receiverNameSms) {
        prefs.edit().putString("ReceiverNameSMS", receiverNameSms).commit();
    }

    public final String getReceiverNameSms() {
        return prefs.getString("ReceiverNameSMS", "");
    }

    public final void setReceiverNumberSms(String receiverNumberSms) {
        prefs.edit().putString("ReceiverNumberSMS", receiverNumberSms).commit();
    }

    public final String getReceiverNumberSms() {
        return prefs.getString("ReceiverNumberSMS", "");
    }

    public final void setPatientNameSms(String patientNameSms) {
        prefs.edit().putString("PatientNameSMS", patientNameSms).commit();
    }

    public final String getPatientNameSms() {
        return prefs.getString("PatientNameSMS", "");
    }

    public final void setLimitMinSms(String limitMinSms) {
        prefs.edit().putString("LimitMinSMS", limitMinSms).commit();
    }

    public final String getLimitMinSms() {
        // Limits are kept as text with a default of "0", and no numeric check happens here.
        return prefs.getString("LimitMinSMS", "0");
    }

    public final void setLimitMaxSms(String limitMaxSms) {
        prefs.edit().putString("LimitMaxSMS", limitMaxSms).commit();
    }

    public final String getLimitMaxSms() {
        return prefs.getString("LimitMaxSMS", "0");
    }

    public final void setPin(String pin) {
        prefs.edit().putString("PIN", pin).commit();
    }

    public final String getPin() {
        // Returns the literal word "empty" rather than "" when no PIN is stored, so callers test
        // for that word.
        return prefs.getString("PIN", "empty");
    }

    public final void addVisibleId(int id) {
        // hasVisibleId goes through getVisibleIds, which loads the cache, so visibleIds is
        // non-null by the add below; an id already present is skipped, and each real add is saved
        // at once.
        if (!hasVisibleId(id)) {
            visibleIds.add(id);
            saveVisibleIds();
        }
    }

    /**
     * Joins ids with ";" and strips the trailing separator, e.g. ids 3 and 7 give "3;7;" and then
     * "3;7"; an empty list writes "".
     */
    private void saveVisibleIds() {
        String uuids = "";
        for (Iterator i = visibleIds.iterator(); i.hasNext(); ) {
            uuids += (Integer) i.next() + ";";
        }
        if (uuids.length() > 0) {
            uuids = uuids.substring(0, uuids.length() - 1);
        }
        prefs.edit().putString("VisibleUdtes", uuids).commit();
    }

    public final Vector getVisibleIds() {
        // Loads only once and then returns the same Vector, so changes a caller makes to it alter
        // the cache but reach storage only on the next saveVisibleIds.
        if (visibleIds == null) {
            visibleIds = new Vector();
            String visibleIdsString = prefs.getString("VisibleUdtes", "");
            // Needed because "".split(";") gives one empty element, which Integer.parseInt would
            // reject.
            if (visibleIdsString.length() == 0) {
                return visibleIds;
            }
            for (String id : visibleIdsString.split(";")) {
                visibleIds.add(Integer.parseInt(id));
            }
        }
        return visibleIds;
    }

    public final boolean hasVisibleId(int id) {
        return getVisibleIds().contains(id);
    }

    public final void removeVisibleId(int id) {
        // removeElement takes an Object, so the int is boxed and the first equal Integer is
        // removed, not the element at that index; the list is saved even when nothing matched.
        getVisibleIds().removeElement(id);
        saveVisibleIds();
    }

    public final void setLastSavedBzValue(String lastValue) {
        prefs.edit().putString("LastSavedBZValue", lastValue).commit();
    }

    public final String getLastSavedBzValue() {
        return prefs.getString("LastSavedBZValue", "");
    }

    public final void setLastSavedBeValue(String lastValue) {
        prefs.edit().putString("LastSavedBEValue", lastValue).commit();
    }

    public final String getLastSavedBeValue() {
        return prefs.getString("LastSavedBEValue", "");
    }

    public final void setLastSavedValueTime(int lastValueTime) {
        prefs.edit().putInt("LastSavedValueTime", lastValueTime).commit();
    }

    public final int getLastSavedValueTime() {
        return prefs.getInt("LastSavedValueTime", -1);
    }

    public final String getAdDistribution() {
        return prefs.getString("AdDistribution", "ADWHIRL=100;MOBFOX=0");
    }

    public final String getLanguage() {
        // A stored language is returned unchanged; the device locale decides only when none is
        // stored.
        String language = prefs.getString("Language", "");
        if (language.length() == 0) {
            try {
                language = Locale.getDefault().getLanguage().toLowerCase();
                // Maps eight ISO codes to the app's codes by position in the two parallel lists:
                // "fr" is at index 0 and gives "f", and "sv" gives "se".
                int isoIndex = Arrays.asList("fr", "it", "zh", "cs", "da", "el", "sv", "sl").indexOf(language);
                if (isoIndex >= 0) {
                    language = new String[] { "f", "i", "cn", "cz", "dk", "gr", "se", "si" }[isoIndex];
                }
            }
            catch (Exception e) {
            }

            // Any exception above leaves language as "" or as the raw locale code, and this list
            // then decides.
            List<String> languages = Arrays.asList("de", "en", "ba", "cn", "ct", "cz", "dk", "es", "f", "fl", "gr", "ha", "hr", "i", "mt", "nl", "pl", "pt", "ru", "se", "si", "sk", "th", "tr");

            // Anything outside the list, such as "ja" or "", becomes "en"; codes like "de" pass
            // through.
            if (languages.contains(language) == false) {
                language = "en";
            }
        }
        return language;
    }

    public final void setLanguage(String language) {
        prefs.edit().putString("Language", language).commit();
    }

    public final void removeBtAddress(int udteId, String btAddress) {
        String btAddresses = prefs.getString("BTAddresses", "");
        // Entries look like "serial-ADDRESS", as addBtAddress writes them. Each entry that starts
        // with the trimmed argument plus "-" is dropped, and the same argument is then passed to
        // removeDeviceSerialNumber.
        btAddress = btAddress.trim();
        String lookfor = btAddress + "-";
        // The substring test on the whole string is only a quick exit; the per-entry startsWith
        // check below decides what is removed.
        if (btAddresses.contains(btAddress) == false) {
            return;
        }
        String[] ba = btAddresses.split(";");
        String baJoin = "";

        for (int i = 0; i < ba.length; i++) {
            if (ba[i].startsWith(lookfor) == false) {
                if (baJoin.length() > 0) {
                    baJoin += ";";
                }
                baJoin += ba[i];
            }
        }
        prefs.edit().putString("BTAddresses", baJoin).commit();
        removeDeviceSerialNumber(udteId, btAddress);
    }

    public final void addBtAddress(int udteId, String serialNumber, String btAddress) {
        String btAddresses = prefs.getString("BTAddresses", "");
        serialNumber = serialNumber.trim();

        // With a trimmed serial "SN1" and address "ab12", this stores "SN1-AB12". If that text
        // already appears anywhere in the string, the method returns before the id-serial link is
        // added.
        String s = serialNumber + "-" + btAddress.toUpperCase();
        if (btAddresses.contains(s)) {
            return;
        }
        if (btAddresses.length() > 0) {
            btAddresses += ";";
        }
        btAddresses += s;
        prefs.edit().putString("BTAddresses", btAddresses).commit();
        addDeviceSerialNumber(udteId, serialNumber);
    }

    public final void addDeviceSerialNumber(int udteId, String serialNumber) {
        String deviceSerialNumbers = prefs.getString("DeviceSerialNumbers", "");
        // With id 5 and serial " X9 ", this builds "5-X9", which is appended only if that text
        // does not already appear anywhere in the stored string.
        String s = udteId + "-" + serialNumber.trim();
        if (deviceSerialNumbers.contains(s) == false) {
            if (deviceSerialNumbers.length() > 0) {
                deviceSerialNumbers += ";";
            }
            deviceSerialNumbers += s;
            prefs.edit().putString("DeviceSerialNumbers", deviceSerialNumbers).commit();
        }
    }

    public final void removeDeviceSerialNumber(int udteId, String serialNumber) {
        String deviceSerialNumbers = prefs.getString("DeviceSerialNumbers", "");
        String s = udteId + "-" + serialNumber.trim();
        if (deviceSerialNumbers.contains(s) == false) {
            return;
        }
        String[] ba = deviceSerialNumbers.split(";");
        String baJoin = "";
        for (int i = 0; i < ba.length; i++) {
            // Matches whole entries, so removing "5-X9" leaves "15-X9" and "5-X99" in place.
            if (ba[i].equals(s) == false) {
                if (baJoin.length() > 0) {
                    baJoin += ";";
                }
                baJoin += ba[i];
            }
        }
        prefs.edit().putString("DeviceSerialNumbers", baJoin).commit();
    }

    public final String[] findBtAddresses(String serialNumber) {
        // Upper-cases the argument, keeps each entry that contains it anywhere, and returns the
        // text before that entry's last hyphen. For the entry "SN1-AB12" and argument "ab", the
        // result is {"SN1"}.
        serialNumber = serialNumber.toUpperCase();
        String btAddresses = prefs.getString("BTAddresses", "");
        String[] ba = btAddresses.split(";");
        String[] foundBas = new String[ba.length];
        int cnt = 0;
        for (String s : ba) {
            if (s.contains(serialNumber)) {
                foundBas[cnt++] = s.substring(0, s.lastIndexOf('-'));
            }
        }
        String[] res = new String[cnt];
        // foundBas is sized for the worst case, so only the first cnt matches are copied into the
        // exact-length result.
        System.arraycopy(foundBas, 0, res, 0, cnt);

        return res;
    }

    public final boolean hasDeviceSerialNumber(int udteId, String serialNumber) {
        String s = udteId + "-" + serialNumber.trim();
        // A substring test on the whole stored string rather than per entry, so "1-AB" also
        // matches inside "11-ABC".
        return prefs.getString("DeviceSerialNumbers", "").contains(s);
    }

    public final String[] getDeviceSerialNumbers(int udteId) {
        String deviceSerialNumbers = prefs.getString("DeviceSerialNumbers", "");
        String snInfo = "";
        String lookFor = udteId + "-";
        // From "5-X9;6-Y1;5-Z2" with id 5, snInfo becomes "X9;Z2;"; split drops the trailing empty
        // part and gives {"X9","Z2"}.
        for (String devSn : deviceSerialNumbers.split(";")) {
            if (devSn.startsWith(lookFor)) {
                snInfo += devSn.substring(lookFor.length()) + ";";
            }
        }
        String[] snInfos = snInfo.split(";");
        // When nothing matched, "".split(";") gives one empty element, which this turns into an
        // empty array.
        if (snInfos.length == 1 && snInfos[0].length() == 0) {
            return new String[0];
        }
        return snInfos;
    }

    public final void setLastBtPollingThreadEnd(long lastBtPollingThreadEnd) {
        prefs.edit().putLong("LastBTPollingThreadEnd", lastBtPollingThreadEnd).commit();
    }

    public final long getLastBtPollingThreadEnd() {
        return prefs.getLong("LastBTPollingThreadEnd", 0L);
    }

    public final void setBlindMode(boolean blindMode) {
        prefs.edit().putBoolean("BlindMode", blindMode).commit();
    }

    public final boolean isBlindMode() {
        return prefs.getBoolean("BlindMode", false);
    }

    public final void setNfcEnabledForDevice(int udteId, boolean nfcEnabled) {
        // Enabling appends without checking for the id, so enabling twice stores it twice;
        // disabling rebuilds the list without any exact match, which removes every copy.
        if (nfcEnabled) {
            String nfcUdteIds = prefs.getString("NFCEnabled", "");
            if (nfcUdteIds.length() > 0) {
                nfcUdteIds += ";";
            }
            nfcUdteIds += udteId;
            prefs.edit().putString("NFCEnabled", nfcUdteIds).commit();
        }
        else {
            String nfcUdteIds = prefs.getString("NFCEnabled", "");
            String[] ba = nfcUdteIds.split(";");
            String baJoin = "";
            String udteIdStr = String.valueOf(udteId);
            for (int i = 0; i < ba.length; i++) {
                if (ba[i].equals(udteIdStr) == false) {
                    if (baJoin.length() > 0) {
                        baJoin += ";";
                    }
                    baJoin += ba[i];
                }
            }
            prefs.edit().putString("NFCEnabled", baJoin).commit();
        }
    }

    public final boolean isNfcEnabledForDevice(int udteId) {
        String nfcUdteIds = prefs.getString("NFCEnabled", "");
        String[] ba = nfcUdteIds.split(";");
        String udteIdStr = String.valueOf(udteId);
        for (int i = 0; i < ba.length; i++) {
            // Compares whole entries, so id 1 does not match a stored "11".
            if (ba[i].equals(udteIdStr)) {
                return true;
            }
        }
        return false;
    }

    public final void setAvoidClonesForDevice(int udteId, boolean enableAvoidClonesForDevice) {
        // Uses one boolean key per device, "EnableAvoidClonesForDevice-" plus the id, and it
        // defaults to true.
        prefs.edit().putBoolean("EnableAvoidClonesForDevice-" + udteId, enableAvoidClonesForDevice).commit();
    }

    public final boolean isAvoidClonesForDevice(int udteId) {
        return prefs.getBoolean("EnableAvoidClonesForDevice-" + udteId, true);
    }

    public final boolean hasNfcEnabledDevices() {
        String nfcUdteIds = prefs.getString("NFCEnabled", "");
        // After the last id is disabled the rebuilt string is "", so this becomes false.
        return nfcUdteIds.length() > 0;
    }

    public final void setIntForKey(int value, byte[] uuid) {
        // The key is FormatUtils.toHex of the bytes, so each distinct byte array gets its own int
        // entry, read back as -1 when absent.
        prefs.edit().putInt(FormatUtils.toHex(uuid), value).commit();
    }

    public final int getIntForKey(byte[] uuid) {
        return prefs.getInt(FormatUtils.toHex(uuid), -1);
    }

    public final void addPollingDevice(int udteId) {
        // Appends without checking for the id, so a repeated add stores it again;
        // removePollingDevice drops every exact copy.
        String pollingDevices = prefs.getString("PollingDevices", "");
        if (pollingDevices.length() > 0) {
            pollingDevices += ";";
        }
        pollingDevices += udteId;
        prefs.edit().putString("PollingDevices", pollingDevices).commit();

    }

    public final void removePollingDevice(int udteId) {
        String pollingDevices = prefs.getString("PollingDevices", "");
        String[] ba = pollingDevices.split(";");
        String baJoin = "";
        String udteIdStr = String.valueOf(udteId);
        for (String s : ba) {
            if (s.equals(udteIdStr) == false) {
                if (baJoin.length() > 0) {
                    baJoin += ";";
                }
                baJoin += s;
            }
        }
        prefs.edit().putString("PollingDevices", baJoin).commit();
    }

    public final boolean isPollingDevice(int udteId) {
        String pollingDevices = prefs.getString("PollingDevices", "");
        String[] ba = pollingDevices.split(";");
        String udteIdStr = String.valueOf(udteId);
        for (String s : ba) {
            if (s.equals(udteIdStr)) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasPollingDevices() {
        String pollingDevices = prefs.getString("PollingDevices", "");
        return pollingDevices.length() > 0;
    }

    public final int[] getPollingDevices() {
        String pollingDevices = prefs.getString("PollingDevices", "");
        String[] ba = pollingDevices.split(";");

        // A stored "" splits into one empty element, which gives an empty array; "4;9" gives {4,
        // 9}.
        if (ba.length == 0 || ba[0].length() == 0) {
            return new int[0];
        }
        else {
            int[] devices = new int[ba.length];
            for (int i = 0; i < ba.length; i++) {
                // Any non-numeric entry would make parseInt throw NumberFormatException.
                devices[i] = Integer.parseInt(ba[i]);
            }
            return devices;
        }
    }

    public final String[] getBtAddressesForDevice(int udteId) {
        // Slot i pairs with the i-th serial linked to this id. The first "serial-" entry wins, and
        // a slot stays null when no address entry starts with that serial.
        String[] snInfos = getDeviceSerialNumbers(udteId);
        if (snInfos.length == 0) {
            return snInfos;
        }
        String[] btAddresses = new String[snInfos.length];
        for (int i = 0; i < snInfos.length; i++) {
            String lookfor = snInfos[i].trim() + "-";
            for (String btAddress : prefs.getString("BTAddresses", "").split(";")) {
                if (btAddress.startsWith(lookfor)) {
                    btAddresses[i] = btAddress.substring(lookfor.length());
                    break;
                }
            }
        }
        return btAddresses;
    }

    public final boolean isFirstStart() {
        // True until clearFirstStart has been called once.
        return prefs.getBoolean("FirstStart", true);
    }

    public final void clearFirstStart() {
        prefs.edit().putBoolean("FirstStart", false).commit();
    }

    public final void setStatusBarVisible(boolean statusBarVisible) {
        prefs.edit().putBoolean("StatusBarVisible", statusBarVisible).commit();
    }

    public final boolean isStatusBarVisible() {
        return prefs.getBoolean("StatusBarVisible", false);
    }

    public final void updateLastReadValueTimestamp(String serialNumber, int newLastReadValueTimestamp) {
        // Rewrites the serial's entry in place or appends one: with "A1-100;B2-200", updating B2
        // to 300 gives "A1-100;B2-300", and updating C3 to 300 gives "A1-100;B2-200;C3-300".
        serialNumber = serialNumber.trim();

        String[] ta = prefs.getString("DeviceLastReadValueTimestamp", "").split(";");
        String lookfor = serialNumber + "-";
        String taJoin = "";
        boolean changed = false;
        for (int i = 0; i < ta.length; i++) {
            // Skips empty parts, which splitting an empty stored string produces.
            if (ta[i].length() == 0) {
                continue;
            }
            if (ta[i].startsWith(lookfor)) {
                changed = true;
                ta[i] = lookfor + newLastReadValueTimestamp;
            }
            taJoin += ta[i] + ";";
        }
        if (changed == false) {
            taJoin += lookfor + newLastReadValueTimestamp;
        }
        String dateTimestamps = taJoin;
        // Removes the separator left after the last kept entry when no new entry was appended.
        if (dateTimestamps.endsWith(";")) {
            dateTimestamps = dateTimestamps.substring(0, dateTimestamps.length() - 1);
        }
        prefs.edit().putString("DeviceLastReadValueTimestamp", dateTimestamps).commit();
    }

    public final int getLastReadValueTimestamp(String serialNumber) {
        serialNumber = serialNumber.trim();

        String[] ta = prefs.getString("DeviceLastReadValueTimestamp", "").split(";");
        String lookfor = serialNumber + "-";
        int lastReadValueTimestamp = 0;
        for (int i = 0; i < ta.length; i++) {
            if (ta[i].startsWith(lookfor)) {
                // Takes the last hyphen part, so a serial that itself contains hyphens still
                // parses: "SN-7-1234" gives 1234.
                String[] taSplit = ta[i].split("-");
                lastReadValueTimestamp = Integer.parseInt(taSplit[taSplit.length - 1]);
                break;
            }
        }
        // 0 when no entry for this serial exists.
        return lastReadValueTimestamp;
    }
}
