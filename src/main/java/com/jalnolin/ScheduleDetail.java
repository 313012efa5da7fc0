package com.jalnolin;

import java.io.Serializable;

/**
 * One scheduled payment of a schedule: its SRN, date and status.
 */
public class ScheduleDetail implements Serializable {
    public String srn;
    public String scheduleDate;
    public String status;

    public String getSrn() {
        return srn;
    }

    public void setSrn(String srn) {
        this.srn = srn;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
