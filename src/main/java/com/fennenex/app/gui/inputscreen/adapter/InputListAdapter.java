/*
 * Feeds an Android list with the input rows for one entry. The rows are a spacer, a date header, a
 * group of fixed fields picked by the visibility settings and another spacer, followed, when
 * user-defined records are active, by a second header, those records and a closing spacer. The
 * constructor builds the FieldDefinition list once. refresh then fills the values, either from a
 * static cache shared by all instances or from the current entry and the record passed in, and
 * writes the result back into that cache. getViewTypeCount must run before getItem or
 * getItemViewType, because it fills the position-to-index and position-to-view-type tables those
 * two read, and getView maps each list position onto a row view, reusing the recycled view when
 * its class matches.
 */
package com.fennenex.app.gui.inputscreen.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.fennenex.app.config.ListDimens;
import com.fennenex.app.gui.lib.items.BaseItemView;
import com.fennenex.app.gui.lib.items.HeaderRow;
import com.fennenex.app.gui.lib.items.LabeledValueItem;
import com.fennenex.app.gui.lib.items.SpacerView;
import com.fennenex.app.gui.lib.items.TextRow;
import com.fennenex.app.gui.lib.items.TitleSubtitleItem;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.model2.FieldDefinition;
import com.fennenex.lib.messwert.MonthMesswertHandler;
import com.fennenex.lib.model.Element;
import com.fennenex.lib.model.Record;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.strings.Translations;
import com.fennenex.lib.time.TimeUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public final class InputListAdapter implements ListAdapter {

    /**
     * Field list kept across instances and refreshes. refresh takes the entries from here by index
     * in preference to recomputing them, so values carry over to a new adapter until clearCache
     * empties it.
     */
    private static Vector cachedItems = new Vector();

    private Context context;
    private Vector items;
    /**
     * Number of leading entries in items that form the fixed group. After buildItems, items.size()
     * equals fixedCount plus recordCount.
     */
    private int fixedCount;
    /**
     * Active user-defined elements, one for each trailing entry in items.
     */
    private Vector records;
    /**
     * Count of those trailing entries. At 0, the records header and the closing spacer are left
     * out of the list.
     */
    private int recordCount;
    /**
     * Two-entry list shared by every MODE_3 record: getView shows entry 0 for Element.TRUE and
     * entry 1 for Element.FALSE.
     */
    private Vector choices;
    private String dateText;
    /**
     * Row last bound to the first entry, kept so setUnit can change its text without a rebind. It
     * is null until getView has drawn that row.
     */
    private LabeledValueItem headerView;
    /**
     * Number of distinct view types, or -1 until getViewTypeCount has built the tables.
     */
    private int viewTypeTotal;
    /**
     * Maps each list position to a dense view type code; filled by getViewTypeCount.
     */
    private Hashtable viewTypes;
    /**
     * Maps list positions to indexes in items, only for rows that show a field. Spacer and header
     * positions have no entry.
     */
    private Hashtable positionMap;

    public InputListAdapter(Context c) {
        context = c;
        // -1 makes the first getViewTypeCount call build the type and position tables.
        viewTypeTotal = -1;
        buildItems();
        // cache mapping from position to items index
        positionMap = new Hashtable();
    }

    /**
     * Empties the shared cache, so the next refresh on any instance recomputes every value from
     * the entries.
     */
    public static void clearCache() {
        cachedItems.clear();
    }

    /**
     * Appends the header entry and the glucose field unconditionally, then one entry for each
     * enabled optional field in a fixed order, then one entry for each active user-defined
     * element. fixedCount ends as the number of entries before the user-defined ones. Example:
     * with only events and weight visible and three active elements, items holds 2 + 1 + 1 + 3 = 7
     * entries and fixedCount is 4.
     */
    private void buildItems() {
        items = new Vector();

        // First entry: its index constant makes getView draw it without an icon and keep its row
        // in headerView, and setUnit writes its value and decimals.
        FieldDefinition header = new FieldDefinition();
        header.setIndex(-1412567295);
        header.setUnit(Translations.getInstance(context).getText(context, "50"));
        header.setValue("");
        header.setName("");
        items.addElement(header);

        FieldDefinition field = new FieldDefinition();
        field.setLength(1);
        field.setIndex(Element.MODE_0);
        field.setUnit(Translations.getInstance(context).getText(context, "234"));
        field.setMandatory(true);
        if (ProfileSettings.getInstance(context).getGlucoseUnit() == 0) {
            field.setName("[mg/dl]");
        } else {
            field.setName("[mmol/l]");
        }
        field.setType((byte) 1);
        items.addElement(field);

        // Counts the header entry and the glucose field.
        fixedCount = 2;

        // Events
        if (SettingsStore.getInstance(context).isEventVisible() == true) {
            fixedCount++;
            field = new FieldDefinition();
            field.setLength(2);
            field.setIndex(Element.MODE_1);
            field.setUnit(Translations.getInstance(context).getText(context, "43"));
            field.setName(Translations.getInstance(context).getText(context, "43"));
            field.setType((byte) 1);
            field.markFinalized();
            items.addElement(field);
        }

        // Be_KHE
        if (SettingsStore.getInstance(context).isBeKheVisible() == true) {
            fixedCount++;
            field = new FieldDefinition();
            field.setLength(3);
            field.setIndex(Element.MODE_0);
            field.setMandatory(true);
            if (ProfileSettings.getInstance(context).isExchangeUnitEnabled() == true) {
                String user = ProfileSettings.getInstance(context).getExchangeUnit();
                if (user.length() > 0) {
                    field.setUnit(user);
                    field.setName(user);
                } else {
                    field.setUnit(Translations.getInstance(context).getText(context, "240"));
                    field.setName(Translations.getInstance(context).getText(context, "240"));
                }
            } else {
                field.setUnit(Translations.getInstance(context).getText(context, "240"));
                field.setName(Translations.getInstance(context).getText(context, "240"));
            }
            field.setType((byte) 1);
            items.addElement(field);
        }

        // Bolus
        if (SettingsStore.getInstance(context).isBolusVisible() == true) {
            fixedCount++;
            // The bolus block adds two entries: one whose index constant makes getView draw it as
            // a TextRow, then the bolus field itself, so fixedCount grows by two.
            header = new FieldDefinition();
            header.setIndex(-286186283);
            header.setUnit(Translations.getInstance(context).getText(context, "5099"));
            header.setValue("");
            header.setName("");
            items.addElement(header);

            fixedCount++;
            field = new FieldDefinition();
            field.setLength(4);
            field.setIndex(Element.MODE_0);
            field.setUnit(Translations.getInstance(context).getText(context, "45"));
            field.setName(Translations.getInstance(context).getText(context, "45"));
            field.setType((byte) 1);
            field.setMandatory(true);
            items.addElement(field);
        }

        // Basal
        if (SettingsStore.getInstance(context).isBasalVisible() == true) {
            fixedCount++;
            field = new FieldDefinition();
            field.setLength(5);
            field.setIndex(Element.MODE_0);
            field.setUnit(Translations.getInstance(context).getText(context, "46"));
            field.setName(Translations.getInstance(context).getText(context, "46"));
            field.setType((byte) 1);
            field.setMandatory(true);
            items.addElement(field);
        }

        // Blood pressure
        if (SettingsStore.getInstance(context).isBloodPressureVisible() == true) {
            fixedCount++;
            field = new FieldDefinition();
            field.setLength(6);
            field.setIndex(Element.MODE_0);
            field.setUnit(Translations.getInstance(context).getText(context, "916"));
            field.setName("[mmHg]");
            field.setType((byte) 1);
            field.setMandatory(true);
            items.addElement(field);
        }

        // Sport
        if (SettingsStore.getInstance(context).isSportVisible() == true) {
            fixedCount++;
            field = new FieldDefinition();
            // Length 8 marks this field for special handling: refresh stores the record value
            // unformatted, and getView shows only the text before the first ';'.
            field.setLength(8);
            field.setIndex(Element.MODE_1);
            field.setUnit(Translations.getInstance(context).getText(context, "246"));
            field.setName(Translations.getInstance(context).getText(context, "246"));
            field.setType((byte) 1);
            field.setMandatory(false);
            items.addElement(field);
        }

        // Weight
        if (SettingsStore.getInstance(context).isWeightVisible() == true) {
            fixedCount++;
            field = new FieldDefinition();
            // Length 9 makes refresh take this value from the current entry's type 9 record,
            // formatted with one decimal place.
            field.setLength(9);
            field.setIndex(Element.MODE_0);
            field.setUnit(Translations.getInstance(context).getText(context, "111"));
            field.setMandatory(true);
            if (ProfileSettings.getInstance(context).usesKg() == true) {
                field.setName("[kg]");
            } else {
                field.setName("[lbs]");
            }
            field.setType((byte) 0);
            items.addElement(field);
        }

        // Remark
        if (SettingsStore.getInstance(context).isRemarkVisible() == true) {
            fixedCount++;
            field = new FieldDefinition();
            field.setLength(7);
            field.setIndex(Element.MODE_1);
            // markEdited keeps this MODE_1 field out of getView's label/value branch, so it is
            // drawn as a TitleSubtitleItem with its value as the subtitle.
            field.markEdited();
            field.setUnit(Translations.getInstance(context).getText(context, "172"));
            field.setName(Translations.getInstance(context).getText(context, "172"));
            field.setType((byte) 0);
            items.addElement(field);
        }

        // User defined records
        records = FormatUtils.getActiveItems(context);
        recordCount = 0;
        // Each active element becomes one trailing field. Its level becomes the field length,
        // which refresh uses as the record key; its index becomes the mode; its subtitle serves as
        // both title and hint.
        for (int i = 0; i < records.size(); i++) {
            recordCount += 1;

            // get element
            Element record = (Element) records.elementAt(i);

            // create field
            field = new FieldDefinition();
            field.setLength(record.getLevel());
            field.setIndex(record.getIndex());
            field.setUnit(record.getSubtitle());
            field.setName(record.getSubtitle());
            field.setType(record.getKind());

            if (record.getIndex() == Element.MODE_3) {
                // The choices vector is created once per adapter, since buildItems runs only from
                // the constructor, and is reused by every MODE_3 record.
                if (choices == null) {
                    choices = new Vector();
                    choices.addElement(Translations.getInstance(context).getText(context, "926"));
                    choices.addElement(Translations.getInstance(context).getText(context, "927"));
                }
                field.setChoices(choices);
            } else {
                if (record.getIndex() == Element.MODE_0) {
                    field.setMandatory(true);
                }
                // Other records take their own item list. refresh and getView read it only for
                // MODE_2, where the stored decimals value is a position in that list.
                field.setChoices(record.getItems());
            }

            items.addElement(field);
        }
    }

    /**
     * Writes nunit into the first entry both as formatted time text and as its decimals, which
     * getFirstItemCode returns. If the header row is already drawn it is updated in place, since
     * the adapter sends no change notice to the list.
     */
    public final void setUnit(int nunit) {
        FieldDefinition unit = (FieldDefinition) items.firstElement();
        unit.setValue(TimeUtils.formatTime(nunit, context));
        unit.setDecimals(nunit);
        if (headerView != null) {
            headerView.setRightText(unit.getValue());
            headerView.setContentDescription(unit.getUnit() + ", " + unit.getValue());
        }
    }

    /**
     * For each entry in order, an entry already present at the same index in the shared cache
     * replaces it outright. Otherwise the value is read from currentRecord for length 7, length 9
     * and type 0 entries, and from record for all the rest. Afterwards the cache is reloaded with
     * these entries, the date text is stored, and the header time is set from nunit.
     */
    public final void refresh(final RecordTable record, final String date, int nunit) {
        // Entry currently held by the month handler. It may be null, in which case every entry
        // that reads it gets an empty value.
        RecordTable currentRecord = MonthMesswertHandler.getInstance(context).getCurrentEntry();
        for (int i = 0; i < items.size(); i++) {
            // get current item
            FieldDefinition item = (FieldDefinition) items.elementAt(i);

            // get cached item
            FieldDefinition cached = null;
            // The cache may be shorter than items, for example after clearCache, so only the
            // indexes it covers are taken from it.
            if (i < cachedItems.size()) {
                cached = (FieldDefinition) cachedItems.elementAt(i);
            }

            // update value
            if (cached != null) {
                // The cached object itself replaces the entry, so both lists then refer to the
                // same FieldDefinition.
                items.setElementAt(cached, i);
            } else {
                item.setVisible(false);
                if (item.getLength() == 7) {// Kommentar?
                    if (currentRecord != null && RecordTable.getRecordType7(currentRecord) != null) {
                        item.setValue(RecordTable.getRecordType7(currentRecord).getValue());
                    } else {
                        item.setValue("");
                    }
                } else if (item.getLength() == 9) {// Gewicht?
                    if (currentRecord != null && RecordTable.getRecordType9(currentRecord) != null) {
                        item.setValue(FormatUtils.formatDecimal(RecordTable.getRecordType9(currentRecord).getValue(), 1, context));
                    } else {
                        item.setValue("");
                    }
                } else {
                    Record rec = null;
                    if (item.getType() == 0) {
                        if (currentRecord != null) {
                            // Type 0 fields look up their record in the current entry, keyed by
                            // field length.
                            rec = RecordTable.getRecord(currentRecord, Integer.valueOf(item.getLength()));
                        }
                    } else {
                        if (record != null) {// alle anderen Werte immer aus
                                             // uebergeben Element
                            rec = RecordTable.getRecord(record, Integer.valueOf(item.getLength()));
                        }
                    }
                    // With no record, choice fields get decimals -1, which getView shows as the
                    // fallback text, and keep their old value text. Every other field gets an
                    // empty value.
                    if (rec == null) {
                        if (item.getIndex() == Element.MODE_2) {
                            item.setDecimals(-1);
                        } else if (item.getIndex() == Element.MODE_3) {
                            item.setDecimals(-1);
                        } else {
                            item.setValue("");
                        }
                    } else {
                        // Stores the position of the first choice that equals the record value,
                        // ignoring case, or -1 if none matches. Example: value "b" with choices
                        // [A, B] gives 1.
                        if (item.getIndex() == Element.MODE_2) {
                            Vector list = item.getChoices();
                            item.setDecimals(-1);
                            for (int j = 0; j < list.size(); j++) {
                                if (((String) list.elementAt(j)).equalsIgnoreCase(rec.getValue())) {
                                    item.setDecimals(j);
                                    break;
                                }
                            }
                        } else if (item.getIndex() == Element.MODE_3) {
                            // Maps the record text to Element.TRUE, FALSE or NONE. Any exception
                            // thrown while comparing leaves decimals at -1.
                            try {
                                if (rec.getValue().equals(Element.TRUE_TEXT)) {
                                    item.setDecimals(Element.TRUE);
                                } else if (rec.getValue().equals(Element.FALSE_TEXT)) {
                                    item.setDecimals(Element.FALSE);
                                } else {
                                    item.setDecimals(Element.NONE);
                                }
                            } catch (Exception e) {
                                item.setDecimals(-1);
                            }
                        } else {
                            // Length 8 keeps the raw text, which getView later cuts at ';'. All
                            // other fields go through formatReading.
                            if (item.getLength() == 8) {
                                item.setValue(rec.getValue());
                            } else {
                                item.setValue(FormatUtils.formatReading(rec, context));
                            }
                        }
                    }
                }
            }
        }

        // update cache
        cachedItems.clear();
        // The cache now holds the same objects as items, so changes made to these entries through
        // getItems are also picked up by the next refresh on any instance.
        cachedItems.addAll(items);

        // update date label
        dateText = date;

        // update unit
        if (((FieldDefinition) cachedItems.firstElement()).getValue().length() == 0) {
            setUnit(nunit);
        }
    }

    /**
     * False because the spacer rows are disabled; see isEnabled.
     */
    public final boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Decimals of the first entry, which setUnit sets to the nunit it was given.
     */
    public final int getFirstItemCode() {
        return ((FieldDefinition) items.firstElement()).getDecimals();
    }

    /**
     * Returns the live list rather than a copy. Changes to its entries show up in later getView
     * calls and, after refresh, in the shared cache.
     */
    public final Vector getItems() {
        return items;
    }

    /**
     * Rows are a spacer, the date header, fixedCount fields and a spacer, plus a header,
     * recordCount fields and a closing spacer only when records exist. Example: fixedCount 4 and
     * recordCount 3 give 4 + 3 + 2 + 3 = 12 rows; with no records, 4 + 3 = 7.
     */
    public final int getCount() {
        int n = (fixedCount + 3);
        if (recordCount > 0) {
            n += 2;
        }
        n += recordCount;
        return n;
    }

    /**
     * Returns null for spacer and header positions, which have no entry in positionMap.
     * positionMap stays empty until getViewTypeCount has run.
     */
    public final Object getItem(int position) {
        Integer index = (Integer) positionMap.get(position);
        if (index == null) {
            return null;
        }
        return items.elementAt(index.intValue());
    }

    /**
     * Positions double as ids; hasStableIds reports false.
     */
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Reads the table built by getViewTypeCount, so that call must come first and position must be
     * below getCount.
     */
    public final int getItemViewType(int position) {
        return ((Integer) viewTypes.get(position)).intValue();
    }

    /**
     * Peels the layout sections off one by one, subtracting each section's size from position, so
     * inside each branch position is an index relative to that section. Example with fixedCount 4
     * and recordCount 3: position 0 is the spacer, 1 the date header, 2 to 5 are items 0 to 3, 6 a
     * spacer, 7 the records header, 8 to 10 items 4 to 6 and 11 the closing spacer.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        View item;
        
        if (position == 0) {
            SpacerView spacer = null;
            if (convertView instanceof SpacerView) {
                spacer = (SpacerView) convertView;
            }
            if (spacer == null) {
                spacer = new SpacerView(context);
            }
            spacer.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), ListDimens.listMarginLeft));
            item = spacer;
        } else {
            position -= 1;
            if (position == 0) {
                HeaderRow date = null;
                if (convertView instanceof HeaderRow) {
                    date = (HeaderRow) convertView;
                }
                if (date == null) {
                    date = new HeaderRow(context);
                }
                date.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), ListDimens.listIconSize));
                // dateText is whatever the last refresh stored.
                date.setTitle(Translations.getInstance(context).getText(context, "5424") + " - " + dateText);
                date.setContentDescription(
                	Translations.getInstance(context).getText(context, "5424") + ": " + TimeUtils.toSlashDate(dateText));
                item = date;
            } else {
                position -= 1;
                // position is now relative to the fixed group, so fixedCount is the spacer after
                // it.
                if (position == fixedCount) {
                    SpacerView spacer = null;
                    if (convertView instanceof SpacerView) {
                        spacer = (SpacerView) convertView;
                    }
                    if (spacer == null) {
                        spacer = new SpacerView(context);
                    }
                    spacer.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), ListDimens.listMarginRight));
                    item = spacer;
                } else {
                    if (position < fixedCount) {
                        BaseItemView fixedItem = null;
                        // Fixed positions index items directly, because the fixed entries come
                        // first.
                        FieldDefinition fixedField = (FieldDefinition) items.elementAt(position);
                        // MODE_0 fields, unedited MODE_1 fields and the first header entry get a
                        // label/value row. The bolus header entry gets a TextRow. Everything else,
                        // including edited MODE_1 fields, gets a title and subtitle row.
                        if (fixedField.getIndex() == Element.MODE_0 ||
                                (fixedField.getIndex() == Element.MODE_1 && fixedField.isEdited() == false) ||
                                fixedField.getIndex() == -1412567295) {
                            LabeledValueItem row = null;
                            if (convertView != null && convertView instanceof LabeledValueItem) {
                                row = (LabeledValueItem) convertView;
                            }
                            if (row == null) {
                                row = new LabeledValueItem(context);
                            }
                            row.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), ListDimens.listIconSize));
                            // title
                            row.setLeftText(fixedField.getUnit());
                            // hint
                            row.setRightHint(fixedField.getName());
                            // value
                            if (fixedField.getIndex() == -1412567295) {
                                // keep reference to update text after refresh()
                                headerView = row;

                                row.setRightText(fixedField.getValue());
                                row.setShowIcon(false);
                                row.setContentDescription(fixedField.getUnit() + ", " + fixedField.getValue());
                            } else if (fixedField.getLength() == 8) {
                                // Only the text before the first ';' is shown: a value "a;b"
                                // displays as "a", and a value without ';' is shown whole.
                                String ref = fixedField.getValue();
                                if (ref.length() > 0) {
                                    int sindex = ref.indexOf(';');
                                    if (sindex >= 0) {
                                        ref = ref.substring(0, sindex);
                                    }
                                }
                                row.setRightText(ref);
                                row.setContentDescription(fixedField.getUnit() + ", " + ref);
                            } else {
                                row.setRightText(fixedField.getValue());
                                row.setShowIcon(true);
                                row.setContentDescription(fixedField.getUnit() + ", " + fixedField.getValue());
                            }
                            fixedItem = row;
                        } else if (fixedField.getIndex() == -286186283) {
                            TextRow row = null;
                            if (convertView != null && convertView instanceof TextRow) {
                                row = (TextRow) convertView;
                            }
                            if (row == null) {
                                row = new TextRow(context);
                            }
                            row.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), ListDimens.listIconSize));
                            row.setText(fixedField.getUnit());
                            row.setContentDescription(fixedField.getUnit());
                            fixedItem = row;
                        } else {
                            TitleSubtitleItem row = null;
                            if (convertView != null && convertView instanceof TitleSubtitleItem) {
                                row = (TitleSubtitleItem) convertView;
                            }
                            if (row == null) {
                                row = new TitleSubtitleItem(context);
                            }
                            row.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), ListDimens.listIconSize));
                            String tmp = "";
                            // MODE_3 shows choice 0 or 1 for TRUE or FALSE, and MODE_2 shows the
                            // choice at the decimals position when it is in range. Both fall back
                            // to a translated text otherwise. MODE_1 shows the value, and any
                            // other mode leaves the subtitle empty.
                            if (fixedField.getIndex() == Element.MODE_3) {
                                if (fixedField.getDecimals() == Element.TRUE) {
                                    tmp = (String) fixedField.getChoices().elementAt(0);
                                } else if (fixedField.getDecimals() == Element.FALSE) {
                                    tmp = (String) fixedField.getChoices().elementAt(1);
                                } else {
                                    tmp = Translations.getInstance(context).getText(context, "5296");
                                }
                            } else if (fixedField.getIndex() == Element.MODE_2) {
                                if ((fixedField.getDecimals() >= 0) && (fixedField.getDecimals() < fixedField.getChoices().size())) {
                                    tmp = (String) fixedField.getChoices().elementAt(fixedField.getDecimals());
                                } else {
                                    tmp = Translations.getInstance(context).getText(context, "5296");
                                }
                            } else if (fixedField.getIndex() == Element.MODE_1) {
                                tmp = fixedField.getValue();
                            }
                            row.setSubtitle(tmp);
                            row.setTitle(fixedField.getUnit());
                            row.setContentDescription(fixedField.getUnit() + ", " + tmp);
                            fixedItem = row;
                        }
                        // default border
                        if (position == fixedCount - 1) {
                            // last item in group
                            fixedItem.setIconType(3);
                        } else {
                            fixedItem.setIconType(2);
                        }
                        item = fixedItem;
                    } else {
                        // Skips the fixed group and the spacer after it, so 0 is now the records
                        // header. Reached only when recordCount > 0, because otherwise getCount
                        // has no rows past the first spacer.
                        position -= (fixedCount + 1);
                        if (position == 0) {
                            HeaderRow header = null;
                            if (convertView instanceof HeaderRow) {
                                header = (HeaderRow) convertView;
                            }
                            if (header == null) {
                                header = new HeaderRow(context);
                            }
                            header.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), ListDimens.listIconSize));
                            header.setTitle(Translations.getInstance(context).getText(context, "5078"));
                            header.setContentDescription(Translations.getInstance(context).getText(context, "5078"));
                            item = header;
                        } else {
                            position -= 1;
                            // position is now relative to the records, so recordCount is the
                            // closing spacer.
                            if (position == recordCount) {
                                SpacerView spacer = null;
                                if (convertView instanceof SpacerView) {
                                    spacer = (SpacerView) convertView;
                                }
                                if (spacer == null) {
                                    spacer = new SpacerView(context);
                                }
                                spacer.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), ListDimens.listMarginRight));
                                item = spacer;
                            } else {
                                if (position < recordCount) {
                                    // user defined records
                                    BaseItemView recordItem = null;
                                    // Records sit after the fixed entries in items, hence the
                                    // fixedCount offset.
                                    FieldDefinition recordField = (FieldDefinition) items.elementAt(fixedCount + position);
                                    if (recordField.getIndex() == Element.MODE_0 ||
                                            (recordField.getIndex() == Element.MODE_1 && recordField.isEdited() == false)) {
                                        LabeledValueItem row = null;
                                        if (convertView != null && convertView instanceof LabeledValueItem) {
                                            row = (LabeledValueItem) convertView;
                                        }
                                        if (row == null) {
                                            row = new LabeledValueItem(context);
                                        }
                                        row.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), ListDimens.listIconSize));
                                        // The row id is the field length, the same key refresh
                                        // uses to find the record.
                                        row.setId(recordField.getLength());
                                        // title
                                        row.setLeftText(recordField.getUnit());
                                        // value
                                        row.setRightText(recordField.getValue());
                                        // hint
                                        row.setRightHint(recordField.getName());
                                        recordItem = row;
                                    } else {
                                        TitleSubtitleItem row = null;
                                        if (convertView != null && convertView instanceof TitleSubtitleItem) {
                                            row = (TitleSubtitleItem) convertView;
                                        }
                                        if (row == null) {
                                            row = new TitleSubtitleItem(context);
                                        }
                                        row.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), ListDimens.listIconSize));
                                        // Same subtitle rules as the fixed group; unlike there, no
                                        // content description is set on this row.
                                        if (recordField.getIndex() == Element.MODE_3) {
                                            if (recordField.getDecimals() == Element.TRUE) {
                                                row.setSubtitle((String) recordField.getChoices().elementAt(0));
                                            } else if (recordField.getDecimals() == Element.FALSE) {
                                                row.setSubtitle((String) recordField.getChoices().elementAt(1));
                                            } else {
                                                row.setSubtitle(Translations.getInstance(context).getText(context, "5296"));
                                            }
                                        } else if (recordField.getIndex() == Element.MODE_2) {
                                            if ((recordField.getDecimals() >= 0) &&
                                                    (recordField.getDecimals() < recordField.getChoices().size())) {
                                                row.setSubtitle((String) recordField.getChoices().elementAt(recordField.getDecimals()));
                                            } else {
                                                row.setSubtitle(Translations.getInstance(context).getText(context, "5296"));
                                            }
                                        } else if (recordField.getIndex() == Element.MODE_1) {
                                            row.setSubtitle(recordField.getValue());
                                        }
                                        row.setTitle(recordField.getUnit());
                                        recordItem = row;
                                    }
                                    // default border
                                    if (position == recordCount - 1) {
                                        // last item in group
                                        recordItem.setIconType(3);
                                    } else {
                                        recordItem.setIconType(2);
                                    }
                                    item = recordItem;
                                } else {
                                    // should not occur
                                    throw new RuntimeException();
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return item;
    }

    /**
     * Builds, once per adapter, a raw type for every position (1 spacer, 2 header, 3 or 4 field)
     * and the position-to-index map. It then renumbers the distinct raw types densely from 0, in
     * the order Hashtable.values() yields them, and returns how many distinct types there are.
     * Example: if every field has raw type 3, the raw types are {1, 2, 3}, so 3 is returned and
     * each position gets a code from 0 to 2.
     */
    public final int getViewTypeCount() {
        if (viewTypeTotal == -1) {
            positionMap.clear();

            viewTypes = new Hashtable();
            Hashtable nativeTypes = new Hashtable();
            // list position counter
            int nativeCnt = 0;

            // spacer and date header
            nativeTypes.put(0, Integer.valueOf(1));
            nativeTypes.put(1, Integer.valueOf(2));
            nativeCnt = 2;

            for (int i = 0; i < fixedCount; i++) {
                FieldDefinition field = (FieldDefinition) items.elementAt(i);
                // positionMap is filled only for field rows, keyed by list position.
                positionMap.put(nativeCnt, Integer.valueOf(i));
                // A field gets raw type 3 when its index is MODE_0 or an unedited MODE_1, and raw
                // type 4 otherwise.
                if (field.getIndex() == Element.MODE_0 ||
                        ((field.getIndex() == Element.MODE_1) && (field.isEdited() == false))) {
                    nativeTypes.put(nativeCnt++, Integer.valueOf(3));
                } else {
                    nativeTypes.put(nativeCnt++, Integer.valueOf(4));
                }
            }

            // spacer
            nativeTypes.put(nativeCnt++, Integer.valueOf(1));
            // Without records, no header, record rows or closing spacer get a type, matching
            // getCount.
            if (recordCount > 0) {
                // header for records
                nativeTypes.put(nativeCnt++, Integer.valueOf(2));

                for (int i = fixedCount; i < fixedCount + recordCount; i++) {
                    FieldDefinition field = (FieldDefinition) items.elementAt(i);
                    positionMap.put(nativeCnt, Integer.valueOf(i));
                    if (field.getIndex() == Element.MODE_0 ||
                            ((field.getIndex() == Element.MODE_1) && (field.isEdited() == false))) {
                        nativeTypes.put(nativeCnt++, Integer.valueOf(3));
                    } else {
                        nativeTypes.put(nativeCnt++, Integer.valueOf(4));
                    }
                }

                // spacer on end of records
                nativeTypes.put(nativeCnt++, Integer.valueOf(1));
            }

            // create mapping:
            // all identical views should get the same view type code
            Iterator iter = nativeTypes.values().iterator();
            // Each distinct raw type gets the next free code; repeated types keep their first
            // code.
            Hashtable mappedTypes = new Hashtable();
            int mappedCnt = 0;
            while (iter.hasNext()) {
                Integer key = (Integer) iter.next();
                if (mappedTypes.containsKey(key) == false) {
                    mappedTypes.put(key, Integer.valueOf(mappedCnt++));
                }
            }

            // Codes run from 0 to viewTypeTotal - 1, the range ListView requires of
            // getItemViewType.
            viewTypeTotal = mappedTypes.size();
            Enumeration positions = nativeTypes.keys(); 
            while (positions.hasMoreElements() == true) {
                Integer position = (Integer) positions.nextElement();
                Integer type = (Integer) nativeTypes.get(position);
                viewTypes.put(position, mappedTypes.get(type));
            }
        }
        return viewTypeTotal;
    }

    public final boolean hasStableIds() {
        return false;
    }

    /**
     * Never empty: even with no optional fields and no records there are five rows.
     */
    public final boolean isEmpty() {
        return false;
    }

    /**
     * Disables the top spacer, the spacer after the fixed group and the closing spacer after the
     * records; both headers and all field rows stay enabled. With fixedCount 4 and recordCount 3,
     * the disabled positions are 0, 6 and 11.
     */
    public final boolean isEnabled(int position) {
        return (position != 0 && position != fixedCount + 2
                && position != fixedCount + 2 + 2 + recordCount);
    }

    /**
     * Observers are not stored, so the adapter never notifies the list. Shown values change only
     * when rows are rebound, or through setUnit for the header row.
     */
    public final void registerDataSetObserver(DataSetObserver dataSetObserver) {
    }

    public final void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
    }

}
