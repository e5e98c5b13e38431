/*
 * Writes a batch of imported events into the month-based store of MonthMesswertHandler, one day at
 * a time, and reports what was added. Each event with non-blank text has its day loaded, and the
 * store is saved whenever the month changes. Values already present are skipped when notifications
 * are enabled; the rest are added, with a merge or a new session as fallback when addEntry returns
 * -1. Items are counted by number and the latest number-1 event is remembered; then the store is
 * saved once more and the day that was current before the import is selected again.
 */
package com.fennenex.lib.messwert;

import android.content.Context;

import com.fennenex.app.config.ResultCode;
import com.fennenex.lib.bluetooth.BluetoothResult;
import com.fennenex.lib.layout.ParseResult;
import com.fennenex.lib.model.EventItem;
import com.fennenex.lib.model.Record;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.model.Session;
import com.fennenex.lib.time.TimeUtils;

import java.util.Calendar;
import java.util.Vector;

public final class EventImporter {
    public static ParseResult importEvents(Vector events, BluetoothResult ble, Context context) {
        MonthMesswertHandler messwertHandler = MonthMesswertHandler.getInstance(context);
        ParseResult parseResult = new ParseResult();
        int saveResult = ResultCode.SUCCESS;
        // An empty batch saves nothing and reports success.
        if (events.isEmpty()) {
            parseResult.setCode(saveResult);
            return parseResult;
        }
        // Remembered so that the handler's selected day can be restored at the end.
        Calendar preDate = messwertHandler.getCurrentDate();
        messwertHandler.loadDayQuiet(((EventItem) events.firstElement()).getDate(), context);
        // A date divided by 100 gives its month, e.g. 20240315 gives 202403; a change of month
        // triggers a save of what was loaded so far.
        int lastMonth = ((EventItem) events.firstElement()).getDate() / 100;
        int creationToken = -1;
        int sourceIndex = -1;
        for (int i = 0; i < events.size(); i++) {
            EventItem ev = (EventItem) events.elementAt(i);
            // Events with blank text are ignored entirely: not added, counted or tracked.
            if (ev.getItem().getText().trim().length() != 0) {
                if (ev.getDate() / 100 != lastMonth) {
                    saveResult = messwertHandler.save(context);
                    if (saveResult != ResultCode.SUCCESS) {
                        // A failed month save stops the import, and the final save is then skipped
                        // because saveResult is not SUCCESS.
                        break;
                    }
                    lastMonth = ev.getDate() / 100;
                }
                messwertHandler.loadDayQuiet(ev.getDate(), context);
                // With notifications enabled, an event matching a value already stored at that
                // date and time is skipped and not counted.
                if (ble.getNotifyEnabled()
                        && messwertHandler.hasMatchingValue(ev.getItem(), ev.getDate(), ev.getTime())) {
                    continue;
                }
                saveResult = messwertHandler.addEntry(context, ev);
                if (saveResult == -1) {
                    // Flag 0 items go into the current day's record; other flags are applied as a
                    // separate disabled session that carries the event time as its revision.
                    if (ev.getItem().getFlag() == 0) {
                        boolean merged = false;
                        RecordTable currentRt = messwertHandler.getCurrentEntry();
                        // text of type 7 is appended to the day's existing type-7 record
                        if (currentRt != null && ev.getItem().getNumber() == 7) {
                            Record rec = RecordTable.getRecordType7(currentRt);
                            if (rec != null) {
                                // The new text is appended on its own line after the existing
                                // type-7 value.
                                String newValue = rec.getValue() + System.getProperty("line.separator") + ev.getItem().getText();
                                rec.setValue(newValue);
                                merged = true;
                                saveResult = ResultCode.SUCCESS;
                            }
                        }
                        if (!merged) {
                            Session session = new Session(currentRt);
                            // With no type-7 record to merge into, the item goes into a session
                            // built on the current record, with revision -1 and the event's
                            // sequence as version.
                            session.setRevision(-1);
                            session.setVersion(ev.getSequence());
                            session.addItem(ev.getItem());
                            saveResult = messwertHandler.applyChanges(null, session, context, false);
                        }
                    } else {
                        Session session = new Session(null);
                        session.addItem(ev.getItem());
                        session.setRevision(ev.getTime());
                        session.setVersion(ev.getSequence());
                        session.disable();
                        saveResult = messwertHandler.applyChanges(session, null, context, false);
                    }
                }
                parseResult.increment(ev.getItem().getNumber());
                boolean advanceSource = false;
                // Keeps the latest number-1 event by date and then time: for (20240301, 800),
                // (20240301, 600) and (20240302, 100) only the first and third update the result.
                if (ev.getItem().getNumber() == 1 && sourceIndex <= ev.getDate()) {
                    if (sourceIndex == ev.getDate() && creationToken <= ev.getTime()) {
                        creationToken = ev.getTime();
                        advanceSource = true;
                    } else if (sourceIndex < ev.getDate()) {
                        sourceIndex = ev.getDate();
                        creationToken = ev.getTime();
                        advanceSource = true;
                    }
                    if (advanceSource) {
                        parseResult.setDayCount(ev.getDate());
                        parseResult.setEvent(ev);
                    }
                }
            }
        }
        if (saveResult == ResultCode.SUCCESS) {
            saveResult = messwertHandler.save(context);
        }
        // Reselects the day that was current before the import, whatever the outcome.
        messwertHandler.selectDay(TimeUtils.dateKey(preDate), context);
        parseResult.setCode(saveResult);
        return parseResult;
    }
}
