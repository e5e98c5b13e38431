/*
 * Fetches profile settings as one remote request and stores them. parseResponse decrypts the
 * reply, splits it into bracketed sections, and derives 24 hourly carb factors and correction
 * rules, the bolus action duration and event groups. Factors come either from per-hour extended
 * ratios or from three day periods spread over the hours. Hourly values and duration are always
 * written to ProfileSettings, as zeros when their sections are absent. Stored events are replaced
 * only when both group and event sections exist.
 */
package com.fennenex.lib.sync;

import android.content.Context;

import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.exceptions.DataException;
import com.fennenex.lib.layout.DecodedBuffer;
import com.fennenex.lib.messwert.EventDatabase;
import com.fennenex.lib.model.PairList;
import com.fennenex.lib.model.StringPair;
import com.fennenex.lib.net.http.RemoteRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public final class SettingsSync implements RemoteRequest {

	public SettingsSync(String password) {
		this.password = password;
	}

	/**
	 * Same decryption as the definition request: UTF-8 over the buffer's first length bytes, with
	 * any failure rewrapped as a DataException.
	 */
	private static String decodeBody(String body) throws DataException {
		try {
			DecodedBuffer buf = FormatUtils.decryptData(body);
			return new String(buf.data, 0, buf.length, "UTF-8");
		} catch (Exception e) {
			throw new DataException(e.getMessage());
		}
	}

	@Override
	public final String buildUrl() throws DataException {
		// Differs from the definition request only in sending id=13.
		return SettingsStore.getInstance(ContextHolder.getAnyContext()).getSyncServerUrl() + "?edata="
				+ FormatUtils.encryptQuery("platform=android&zc=UTF-8&version=1.0.37&id=13");
	}

	@Override
	public final String parseResponse(String body, Context context) throws IOException {
		String data;
		try {
			data = SettingsSync.decodeBody(body);
		} catch (Exception e) {
			return e.getLocalizedMessage();
		}

		// Maps lowercased section headers, brackets included, to their lines in order;
		// "[BE-Faktoren]" is stored under "[be-faktoren]".
		Hashtable<String, ArrayList<String>> secs = new Hashtable<String, ArrayList<String>>();
		String[] lines = data.split("\n");
		String secName = null;
		ArrayList<String> values = null;
		for (int z = 0; z < lines.length; z++) {
			String line = lines[z].trim();
			if (line.length() == 0) {
				continue;
			}
			// Lines before the first header are dropped because values is still null; a repeated
			// header replaces the earlier section's lines when it is put.
			if (line.charAt(0) == '[') {
				// new section
				if (values != null) {
					secs.put(secName, values);
				}
				secName = line.toLowerCase();
				values = new ArrayList<String>();
			} else {
				// fill up last section
				if (values != null) {
					values.add(line);
				}
			}
		}
		// add last section
		if (values != null) {
			// The final section has no following header to flush it.
			secs.put(secName, values);
		}

		// check if extended value were sent
		boolean extendedFactors = false;
		// Extended mode is on only when a line in this section reads extended=true, in any letter
		// case.
		if (secs.get("[be-faktoren]") != null) {
			ArrayList<String> subvalues = secs.get("[be-faktoren]");
			Iterator<String> it = subvalues.iterator();
			while (it.hasNext()) {
				String s = it.next();
				if (s.equalsIgnoreCase("extended=true")) {
					extendedFactors = true;
					break;
				}
			}
		}
		// The index is the hour of day, 0 to 23; hours that no branch below sets stay 0.
		float[] tempCorrRule = new float[24];
		float[] tempBeFactor = new float[24];
		for (int i = 0; i < 24; i++) {
			tempCorrRule[i] = 0;
			tempBeFactor[i] = 0;
		}
		// Extended ratios are used only when both the flag and the section are present; otherwise
		// the three-period branch runs if its two sections exist.
		if (extendedFactors && secs.get("[extendedratios]") != null) {
			ArrayList<String> subvalues = secs.get("[extendedratios]");
			for (int yy = 0; yy < subvalues.size(); yy++) {
				String s = subvalues.get(yy);
				if (s.startsWith("Corr-")) {
					// A line such as Corr-7=1,5 has the hour between the dash and '=', here 7, and
					// stores 1.5f. An unparsable value or an hour outside 0 to 23 is swallowed by
					// the catch and leaves 0, while a non-numeric hour throws out of the method.
					int index = Integer.parseInt(s.substring(5, s.indexOf("=")));
					s = s.substring(s.indexOf("=") + 1).replaceAll(",", ".");
					try {
						tempCorrRule[index] = Float.parseFloat(s);
					} catch (Exception nu) {
					}
				} else if (s.startsWith("Carb-")) {
					// Carb-N lines use the same format and fill the carb factor array.
					int index = Integer.parseInt(s.substring(5, s.indexOf("=")));
					s = s.substring(s.indexOf("=") + 1).replaceAll(",", ".");
					try {
						tempBeFactor[index] = Float.parseFloat(s);
					} catch (Exception nu) {
					}
				}
			}
		} else if (secs.get("[be-faktoren]") != null && secs.get("[zielbereich]") != null) {
			// correction rule
			ArrayList<String> subvalues = secs.get("[be-faktoren]");
			ArrayList<String> targetValues = secs.get("[zielbereich]");
			float ffm = 0;
			float ffmi = 0;
			float ffe = 0;
			for (int yy = 0; yy < subvalues.size(); yy++) {
				if (subvalues.get(yy).startsWith("Morgens")) {
					try {
						// substring(8) skips Morgens plus one separator character; Mittags is also
						// seven letters, while Abends is six, hence 7 below.
						ffm = Float.parseFloat(subvalues.get(yy).substring(8).replaceAll(",", "."));
					} catch (Exception nu) {
					}
				} else if (subvalues.get(yy).startsWith("Mittags")) {
					try {
						ffmi = Float.parseFloat(subvalues.get(yy).substring(8).replaceAll(",", "."));
					} catch (Exception nu) {
					}
				} else if (subvalues.get(yy).startsWith("Abends")) {
					try {
						ffe = Float.parseFloat(subvalues.get(yy).substring(7).replaceAll(",", "."));
					} catch (Exception nu) {
					}
				}
			}
			// read the correction rules
			float morningCr = 0;
			float middayCr = 0;
			float eveningCr = 0;
			for (int yy = 0; yy < targetValues.size(); yy++) {
				if (targetValues.get(yy).startsWith("KorrekturRegel-Morgens")) {
					try {
						// KorrekturRegel- is 15 characters, so the offsets are 15+7+1=23 for
						// Morgens and Mittags and 15+6+1=22 for Abends.
						morningCr = Float.parseFloat(targetValues.get(yy).substring(23)
								.replaceAll(",", "."));
					} catch (Exception nu) {
					}
				} else if (targetValues.get(yy).startsWith("KorrekturRegel-Mittags")) {
					try {
						middayCr = Float.parseFloat(targetValues.get(yy).substring(23).replaceAll(",",
								"."));
					} catch (Exception nu) {
					}
				} else if (targetValues.get(yy).startsWith("KorrekturRegel-Abends")) {
					try {
						eveningCr = Float.parseFloat(targetValues.get(yy).substring(22)
								.replaceAll(",", "."));
					} catch (Exception nu) {
					}
				}
			}
			// Hours 0 to 11 take the morning values, 12 to 15 midday and 16 to 23 evening; hour 14
			// gets ffmi and middayCr.
			for (int i = 0; i < 24; i++) {
				if (i <= 11) {
					tempBeFactor[i] = ffm;
					tempCorrRule[i] = morningCr;
				} else if (i <= 15) {
					tempBeFactor[i] = ffmi;
					tempCorrRule[i] = middayCr;
				} else {
					tempBeFactor[i] = ffe;
					tempCorrRule[i] = eveningCr;
				}
			}
		}
		float waitTime = 0;
		if (secs.get("[insuline]") != null) {
			ArrayList<String> subvalues = secs.get("[insuline]");
			Iterator<String> it = subvalues.iterator();
			while (it.hasNext()) {
				String s = it.next();
				// Only the first Bolus-Wirkdauer line counts: the loop stops there even if its
				// value fails to parse, leaving 0.
				if (s.startsWith("Bolus-Wirkdauer=")) {
					try {
						waitTime = Float.parseFloat(s.substring("Bolus-Wirkdauer=".length()).replaceAll(",", "."));
					} catch (Exception nu) {
					}
					break;
				}
			}
		}

		// update all values
		// - wait time
		ProfileSettings.getInstance(context).setBolusActionDurationF(waitTime);

		// - correction rule
		ProfileSettings.getInstance(context).setCorrectionRules(tempCorrRule);

		// - be factors
		ProfileSettings.getInstance(context).setBeFactors(tempBeFactor);

		// - events
		if (secs.get("[group]") != null && secs.get("[event]") != null) {
			// Built only here, and stays local until the sorted, non-empty groups are handed to
			// EventDatabase.
			Hashtable<Integer, PairList> eventLists = new Hashtable<Integer, PairList>();
			ArrayList<String> subvalues = secs.get("[group]");
			for (int yy = 0; yy < subvalues.size(); yy++) {
				String s = subvalues.get(yy);
				int index = s.indexOf('=');
				// Lines whose text before '=' is not an integer are skipped.
				Integer grpId = FormatUtils.parseIntegerOrNull(s.substring(0, index));
				if (grpId != null) {
					PairList newGroup = new PairList();
					newGroup.setName(s.substring(index + 1));
					eventLists.put(grpId, newGroup);
				}
			}
			subvalues = secs.get("[event]");
			for (int yy = 0; yy < subvalues.size(); yy++) {
				String s = subvalues.get(yy);
				// the value has four parts separated by '#', the second one is the group id
				s = s.substring(s.indexOf('=') + 1);
				String[] sParts = s.split("#");
				if (sParts.length != 4) {
					continue;
				}

				Integer grpId = FormatUtils.parseIntegerOrNull(sParts[1]);
				if (grpId != null) {
					PairList grp2Add = eventLists.get(grpId);

					StringPair event = new StringPair();
					event.setFirst(sParts[2]);
					event.setSecond(sParts[3]);

					// eventLists.get gives null for an id absent from the group section, so each
					// event's group must be declared there.
					grp2Add.addEntry(event);
				}
			}

			// order groups
			ArrayList<PairList> plz = new ArrayList<PairList>();
			// An insertion sort over the Hashtable keys, whose enumeration order is unspecified:
			// each key goes before the first larger one, so keys 5, 2, 9 end up as 2, 5, 9. The
			// keys are unique, so ties cannot occur.
			Vector<Integer> keys2Order = new Vector<Integer>();
			Enumeration<Integer> keys_ = eventLists.keys();
			while (keys_.hasMoreElements()) {
				Integer key2Add = keys_.nextElement();
				boolean added = false;
				for (int ke = 0; ke < keys2Order.size(); ke++) {
					if (key2Add.intValue() < keys2Order.get(ke).intValue()) {
						keys2Order.insertElementAt(key2Add, ke);
						added = true;
						break;
					}
				}
				if (!added) {
					keys2Order.add(key2Add);
				}
			}
			Enumeration<Integer> sortedKeys = keys2Order.elements();
			while (sortedKeys.hasMoreElements()) {
				plz.add(eventLists.get(sortedKeys.nextElement()));
			}

			// remove all groups with no entry
			for (int ii = plz.size() - 1; ii >= 0; ii--) {
				if (plz.get(ii).getEntryCount() == 0) {
					plz.remove(ii);
				}
			}

			// replace the stored events
			EventDatabase.getInstance(context).replaceEvents(context, plz);
		}
		return null;
	}

	@Override
	public final HttpEntity buildBody(Calendar startDate, Calendar endDate, Context context)
			throws UnsupportedEncodingException {
		String postData;

		// authentication
		postData = "email=" + FormatUtils.encryptForUrl(SettingsStore.getInstance(context).getOnlineUserName());
		// The same login fields as the definition request, using the coded password.
		postData += "&password=" + FormatUtils.encryptForUrl(password);
		postData += "&mylife=" + FormatUtils.encryptForUrl("SE");

		// generate data for request
		byte[] temp = postData.getBytes();

		ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>(1);

		postValues.add(FormatUtils.encryptParam(temp, "edata"));

		return new UrlEncodedFormEntity(postValues);
	}

	@Override
	public final boolean isErrorResponse(String response) {
		if (response.startsWith("Error") || response.startsWith("Fehler")) {
			return false;
		}
		return true;
	}

	private String password;

}
