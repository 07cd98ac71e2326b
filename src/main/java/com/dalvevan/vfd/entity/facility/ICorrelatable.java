package com.dalvevan.vfd.entity.facility;

/**
 * A device that can be correlated with a device of the network configuration manager (NCM)
 * through that device's key.
 */
public interface ICorrelatable {

    String getNcmDeviceKey();

    void setNcmDeviceKey(String ncmDeviceKey);
}
