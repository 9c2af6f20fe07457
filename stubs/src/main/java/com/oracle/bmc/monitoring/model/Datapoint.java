/*
 * Stand-in of the cloud monitoring SDK (com.oracle.bmc): only the members that
 * OCIMetricTransmitter calls.
 */
package com.oracle.bmc.monitoring.model;

import java.util.Date;

/**
 * One value of a metric at a time, standing for count occurrences.
 */
public class Datapoint {
    private final Date timestamp;
    private final Double value;
    private final Integer count;

    private Datapoint(final Date timestamp, final Double value, final Integer count) {
        this.timestamp = timestamp;
        this.value = value;
        this.count = count;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Double getValue() {
        return value;
    }

    public Integer getCount() {
        return count;
    }

    public static class Builder {
        private Date timestamp;
        private Double value;
        private Integer count;

        public Builder timestamp(final Date timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder value(final Double value) {
            this.value = value;
            return this;
        }

        public Builder count(final Integer count) {
            this.count = count;
            return this;
        }

        public Datapoint build() {
            return new Datapoint(timestamp, value, count);
        }
    }
}
