/*
 * Declares get and set accessor pairs for a session's id, start and end times, usage data and
 * cost.
 */
package io.realm;

import java.util.Date;

public interface SessionRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public Date realmGet$endTime();
    public void realmSet$endTime(Date value);
    public Date realmGet$startTime();
    public void realmSet$startTime(Date value);
    /**
     * Usage data and cost are floats, so fractional amounts keep only single precision.
     */
    public float realmGet$usageData();
    public void realmSet$usageData(float value);
    public float realmGet$cost();
    public void realmSet$cost(float value);
}
