/*
 * Declares the operations a page source offers; the logbook panel reads only getPageCount,
 * multiplying it by the tab height to size the scrollable page grid.
 */
package com.fennenex.app.gui.glucose;

import java.util.Vector;

public abstract interface PageHost {
  public abstract int getPageCount();
  public abstract void selectPage(int page);
  public abstract void setEditable(boolean editable);
  public abstract void reload();
  public abstract void clearPages();
  public abstract void removePage(int page);
  public abstract void save();
  public abstract void onResume();
  public abstract void onPause();
  public abstract void finishEditing();
  public abstract void refreshData();
  public abstract Vector getRows();
  public abstract Vector getColumns();
}
