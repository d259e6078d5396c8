package com.peldalio.pixelapps.forpowerrangers.model;

/**
 * A label paired with an on/off state.
 */
public class LabeledSwitch {
    /**
     * Fields are public and mutable; the constructor assigns both without checks.
     */
    public String label;
    public boolean enabled;
    public LabeledSwitch(String label, boolean enabled){
        this.label = label;
        this.enabled = enabled;
    }
}
