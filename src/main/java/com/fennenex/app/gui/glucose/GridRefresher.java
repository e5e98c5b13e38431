/*
 * Runnable that calls refresh on GridController's static instance.
 */
package com.fennenex.app.gui.glucose;

final class GridRefresher implements Runnable
{
    @Override
    public final void run()
    {
        GridController.instance.refresh();
    }
}
