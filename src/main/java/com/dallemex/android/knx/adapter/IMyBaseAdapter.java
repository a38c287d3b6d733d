package com.dallemex.android.knx.adapter;

/**
 * Lets incoming KNX values be pushed to a list by group address string, without the caller knowing
 * how the list is laid out.
 */
public interface IMyBaseAdapter {


    /**
     * Set the dpt 1001 value to the GA/s that receive the KNX broadcast packets
     * @param ga GroupAddress
     * @param state boolean - The new value
     */
    void updateSwitchState(String ga, boolean state);


    /**
     * Set the dpt 5001 value to the GA/s that receive KNX broadcast packets
     * @param ga GroupAddress
     * @param percent Integer The new value
     */
    void updateDimmerState(String ga, int percent);


    /**
     * Set the float value to the GA/s that receive KNX broadcast packets
     * @param ga GroupAddress
     * @param newvalue float The new value
     */
    void updateFloatState(String ga, float newvalue);


    /**
     * Set the HVAC value ( 20.102) to the GA/s that receive KNX broadcast packets
     * @param ga GroupAddress
     * @param mode int The new value
     */
    void updateHVACState(String ga, int mode);
}
