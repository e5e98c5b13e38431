/*
 * Mutable description of one input field: its index, length, decimals, type, name, unit, optional
 * choice list, current value, and flags for visible, mandatory, edited and finalized. edited and
 * finalized start false and can only be switched on, through markEdited and markFinalized; nothing
 * here resets them. setValue is the only setter with logic, adapting the decimal separator when
 * index equals Element.MODE_0.
 */
package com.fennenex.lib.model2;

import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.model.Element;

import java.util.Vector;

public final class FieldDefinition {
	
	private int index;
	private int length;
	private int decimals;
	private byte type;
	private String name = "";
	/**
	 * Null until setChoices is called; getChoices returns the stored Vector itself.
	 */
	private Vector choices;
	private String unit = "";
	private String value = "";
	private boolean visible = false;
	private boolean edited = false;
	private boolean finalized = false;
	private boolean mandatory = false;
	
	public final String getName() {
		return name;
	}
	
	public final void setType(byte type) {
		this.type = type;
	}
	
	public final void setIndex(int index) {
		this.index = index;
	}
	
	public final void setName(String name) {
		this.name = name;
	}
	
	public final void setChoices(Vector choices) {
		this.choices = choices;
	}
	
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public final String getUnit() {
		return unit;
	}
	
	public final void setLength(int length) {
		this.length = length;
	}
	
	public final void setUnit(String unit) {
		this.unit = unit;
	}
	
	public final void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
	
	public final String getValue() {
		return value;
	}
	
	public final void setDecimals(int decimals) {
		this.decimals = decimals;
	}
	
	/**
	 * Example: in a comma-separator locale "2.75" is stored as "2,75", and in a dot-separator
	 * locale "2,75" becomes "2.75". Every separator is replaced, and a null value throws
	 * NullPointerException only in the Element.MODE_0 index case.
	 */
	public final void setValue(String value) {
		// Numeric values use the locale's decimal separator.
		if (index ==  Element.MODE_0) {
			if (FormatUtils.decimalSeparator() == ',')
				value = value.replace('.', ',');
			else
				value = value.replace(',', '.');
		}
		this.value = value;
	}
	
	public final int getIndex() {
		return index;
	}
	
	public final int getLength() {
		return length;
	}
	
	public final int getDecimals() {
		return decimals;
	}
	
	public final byte getType() {
		return type;
	}
	
	public final Vector getChoices() {
		return choices;
	}
	
	public final boolean isVisible() {
		return visible;
	}
	
	public final boolean isEdited() {
		return edited;
	}
	
	public final void markEdited() {
		edited = true;
	}
	
	public final boolean isMandatory() {
		return mandatory;
	}
	
	public final boolean isFinalized() {
		return finalized;
	}
	
	public final void markFinalized() {
		finalized = true;
	}
	
}
