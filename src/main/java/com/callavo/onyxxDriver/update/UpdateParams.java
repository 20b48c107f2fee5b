/*
 * Mutable holder for a device type, CAN ID and chip ID, set all at once by the three-argument
 * constructor or one field at a time through the setters.
 */
package com.callavo.onyxxDriver.update;

public class UpdateParams {

    private String deviceType;
    private String canID;
    /**
     * Boxed, so it stays null unless set, and unboxing a null getChipID result throws.
     */
    private Integer chipID;

    public UpdateParams() {
    }

    public UpdateParams(String deviceType, String canID, Integer chipID) {
        this.deviceType = deviceType;
        this.canID = canID;
        this.chipID = chipID;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getCanID() {
        return canID;
    }

    public void setCanID(String canID) {
        this.canID = canID;
    }

    public Integer getChipID() {
        return chipID;
    }

    public void setChipID(Integer chipID) {
        this.chipID = chipID;
    }
}
