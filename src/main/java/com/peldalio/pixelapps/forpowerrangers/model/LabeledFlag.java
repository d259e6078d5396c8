package com.peldalio.pixelapps.forpowerrangers.model;

/**
 * A label paired with a boolean flag.
 */
public class LabeledFlag {
    /**
     * Fields are public and mutable, so callers can change the label or flag after construction.
     */
    public String label;
    public boolean enabled;
    public LabeledFlag(String label, boolean enabled){
        this.label = label;
        this.enabled = enabled;
    }
}
