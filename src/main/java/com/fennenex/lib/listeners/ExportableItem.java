/*
 * Base type for an item that subclasses can size, write to an OutputStream and bind to a dialog
 * click listener; modified is a public flag left for callers to set and read.
 */
package com.fennenex.lib.listeners;

import android.content.DialogInterface;

import java.io.IOException;
import java.io.OutputStream;

public abstract class ExportableItem {
	
	public boolean modified = false;

	protected int size;

	
	public abstract void setSize(int size);
	public abstract int getSize();
	
	public abstract void writeTo(OutputStream outs) throws IOException;
	
	public abstract DialogInterface.OnClickListener createClickListener();
	
}
