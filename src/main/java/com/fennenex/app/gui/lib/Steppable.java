/*
 * Implemented by anything that advances one step per call to step().
 */
package com.fennenex.app.gui.lib;

public interface Steppable {

    public void step();
}
