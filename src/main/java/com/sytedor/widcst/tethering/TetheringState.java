/*
 * Hotspot states whose ids match the values read from getWifiApState after the offset. The ids are
 * also sent as the widget "state" extra.
 */
package com.sytedor.widcst.tethering;

/**
 * Tethering Hotspot states
 */
public enum TetheringState {
	Disabling 	(0),
	Disabled 	(1),
	Enabling 	(2),
	Enabled		(3),
	Failed 		(4);
	
	private final int id;

    private TetheringState(int id) {
        this.id = id;
    }

    /**
     * Linear search over the states. Any id outside 0 to 4, for example 7, yields Failed.
     */
    public static TetheringState valueOfInteger(int value) {
        TetheringState result = Failed;
        for (TetheringState e : values()) {
            if (e.getId() == value) {
                result = e;
                break;
            }
        }
        return result;
    }

    public int getId() {
        return id;
    }
}
