package com.peldalio.pixelapps.forpowerrangers.model;

/**
 * Class which contains a label and a flag indicating if it is on or off.
 */
public class LabeledToggle {
    /**
     * Stores both arguments as given; a null label is accepted unchanged.
     */
    public LabeledToggle(String label, boolean enabled){
        this.label = label;
        this.enabled = enabled;
    }

    public String label;
    public boolean enabled;
}
