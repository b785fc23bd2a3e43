// Stand-in for the maker's camera filter library: one part of a mask; keeps its trigger type.
package com.momo.mcamera.mask;

public class Mask {
    private int triggerType;

    public int getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(int triggerType) {
        this.triggerType = triggerType;
    }
}
