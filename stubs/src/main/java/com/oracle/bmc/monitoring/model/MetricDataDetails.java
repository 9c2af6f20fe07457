/*
 * Stand-in of the cloud monitoring SDK (com.oracle.bmc): only the members that
 * OCIMetricTransmitter calls.
 */
package com.oracle.bmc.monitoring.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.List;
import java.util.Map;

/**
 * The data points of one metric, with where it belongs and its dimensions. toString gives it as
 * one line of JSON, times in ISO 8601 form.
 */
public class MetricDataDetails {
    private static final ObjectMapper mapper = new ObjectMapper().disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    private final String namespace;
    private final String resourceGroup;
    private final String compartmentId;
    private final String name;
    private final Map<String, String> dimensions;
    private final List<Datapoint> datapoints;

    private MetricDataDetails(final Builder b) {
        namespace = b.namespace;
        resourceGroup = b.resourceGroup;
        compartmentId = b.compartmentId;
        name = b.name;
        dimensions = b.dimensions;
        datapoints = b.datapoints;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getNamespace() {
        return namespace;
    }

    public String getResourceGroup() {
        return resourceGroup;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getDimensions() {
        return dimensions;
    }

    public List<Datapoint> getDatapoints() {
        return datapoints;
    }

    /**
     * Unlike the OCI SDK, whose model toString gives text of the form
     * "MetricDataDetails(namespace=..., ...)", this stub gives Jackson JSON of the getters, with
     * dates written as ISO 8601 text.
     */
    @Override
    public String toString() {
        try {
            return mapper.writeValueAsString(this);
        }
        catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private String namespace;
        private String resourceGroup;
        private String compartmentId;
        private String name;
        private Map<String, String> dimensions;
        private List<Datapoint> datapoints;

        public Builder namespace(final String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder resourceGroup(final String resourceGroup) {
            this.resourceGroup = resourceGroup;
            return this;
        }

        public Builder compartmentId(final String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        public Builder dimensions(final Map<String, String> dimensions) {
            this.dimensions = dimensions;
            return this;
        }

        public Builder datapoints(final List<Datapoint> datapoints) {
            this.datapoints = datapoints;
            return this;
        }

        public MetricDataDetails build() {
            return new MetricDataDetails(this);
        }
    }
}
