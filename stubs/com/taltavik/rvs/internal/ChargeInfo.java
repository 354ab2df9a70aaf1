// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.internal;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/**
 * Stand-in for the camera SDK's charge information (its native library is not here): one cloud package
 * a camera holds (package id, expiry date yyyy-MM-dd, the platform it was paid on), as the cloud
 * stand-in keeps it (com.taltavik.rvs.viewer.CloudStore).
 */
public class ChargeInfo {
    private final int packageId;
    private final String expireDate;
    private final String payPlatform;

    public ChargeInfo(int packageId, String expireDate, String payPlatform) {
        this.packageId = packageId;
        this.expireDate = expireDate;
        this.payPlatform = payPlatform;
    }

    public int getPackageId() { return packageId; }
    public String getExpireDate() { return expireDate; }
    public String getPayPlatform() { return payPlatform; }
    /** Charged until the end of the expiry day. */
    public boolean isCharged() { return expireDay() >= 0; }
    /** Days left until the expiry day (0 on that day, negative once it has passed). */
    public int expireDay() { return (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(expireDate)); }
}
