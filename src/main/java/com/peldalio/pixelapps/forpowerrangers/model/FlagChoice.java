package com.peldalio.pixelapps.forpowerrangers.model;

/**
 * A single choice. It contains a boolean telling if it was selected or not.
 */
public class FlagChoice {
    /**
     * Starts null; nothing here assigns it, so callers must set it.
     */
    public String value;
    /**
     * Every new choice starts unselected until a caller sets this flag.
     */
    public boolean selected = false;
}
