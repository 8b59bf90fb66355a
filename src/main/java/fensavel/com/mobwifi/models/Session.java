/*
 * Realm-persisted record of one session, keyed by a unique long id. It holds the session's start
 * and end instants, data used and cost as plain get/set properties. SessionsAdapter reads every
 * field to build a list row.
 */
package fensavel.com.mobwifi.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Session extends RealmObject {

    /**
     * Primary key, so no two stored sessions can share an id.
     */
    @PrimaryKey
    private long id;

    private Date startTime;

    private Date endTime;

    private float usageData;

    private float cost;

    /**
     * No-argument constructor that Realm needs to create instances.
     */
    public Session() {
    }

    public Session(long id) {
        this.id = id;
    }

    public float getCost() {
        return cost;
    }

    public void setCost(float cost) {
        this.cost = cost;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public float getUsageData() {
        return usageData;
    }

    public void setUsageData(float usageData) {
        this.usageData = usageData;
    }
}
