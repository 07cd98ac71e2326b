package com.dalvevan.vfd.entity.facility;

/**
 * A facility item that needs free space beside it when placed on a bayline (metres).
 */
public interface IClearance {

    double getLeftClearance();

    double getRightClearance();
}
