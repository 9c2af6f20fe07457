/*
 * Posts counted metric samples to the OCI Monitoring service. The constructor builds the
 * monitoring client and picks the compartment and fixed dimensions: host always, availability and
 * fault domain in t2 mode. send turns samples into MetricDataDetails, grouping a batch by tenant
 * and metric name, and post submits them and adds rejected metrics to failCount. In t2 mode each
 * group also gets a tenant dimension from its samples; close releases the client.
 */
package oracle.dbtools.ords.metrics;

import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.ConfigFileAuthenticationDetailsProvider;
import com.oracle.bmc.auth.InstancePrincipalsAuthenticationDetailsProvider;
import com.oracle.bmc.monitoring.MonitoringClient;
import com.oracle.bmc.monitoring.model.Datapoint;
import com.oracle.bmc.monitoring.model.MetricDataDetails;
import com.oracle.bmc.monitoring.model.PostMetricDataDetails;
import com.oracle.bmc.monitoring.model.PostMetricDataResponseDetails;
import com.oracle.bmc.monitoring.requests.PostMetricDataRequest;
import com.oracle.bmc.monitoring.responses.PostMetricDataResponse;
import com.oracle.bmc.retrier.RetryConfiguration;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OCIMetricTransmitter implements MetricTransmitter {
    private static final Logger log = LoggerFactory.getLogger(OCIMetricTransmitter.class);

    /**
     * Dimension keys on posted metrics; tenant is added per group only in t2 mode.
     */
    static final String DIMENSION_TENANT = "tenant";
    static final String DIMENSION_HOST = "host";
    static final String DIMENSION_AD = "availabilityDomain";
    static final String DIMENSION_FD = "faultDomain";

    /**
     * Most MetricDataDetails entries sent in one request.
     */
    static final int POST_STREAM_MAX = 50;

    private final MonitoringClient monitoringClient;
    private final String compartment;
    private final String namespace;
    private final String resource;
    /**
     * True only in t2 mode, and gates the tenant dimension.
     */
    private final boolean hasTenant;
    /**
     * Fixed dimensions; getDimensions hands out this same map when no tenant applies, so it must
     * not change after construction.
     */
    private final Map<String, String> dimensions;
    /**
     * Running total of metrics that failed to post, counting both exceptions and rejections
     * reported in responses.
     */
    private long failCount;

    public OCIMetricTransmitter(final String compartment, final String namespace, final String resource, final String host, final String profile, final boolean t2) throws IOException {
        dimensions = new HashMap<>();

        // dimensions:
        // tenant -- passed from the per-tenant log messages, not from the command line
        // host
        // T2: availabilityDomain, faultDomain

        // auth provider is either OCI config file or instance principal
        final AbstractAuthenticationDetailsProvider authProvider;
        // A non-null profile selects OCI config-file authentication under that profile; otherwise
        // the instance's own principal is used, which works only on an OCI compute instance.
        if (profile != null) {
            authProvider = new ConfigFileAuthenticationDetailsProvider(profile);
        }
        else {
            authProvider = InstancePrincipalsAuthenticationDetailsProvider.builder().build();
        }
        // Requests are retried under the SDK's default retry configuration.
        monitoringClient = MonitoringClient.builder().configuration(
            ClientConfiguration.builder().retryConfiguration(RetryConfiguration.SDK_DEFAULT_RETRY_CONFIGURATION).build()
            ).build(authProvider);
        // Metric data is posted to the ingestion endpoint, so the region's telemetry host name is
        // rewritten to its telemetry-ingestion form.
        monitoringClient.setEndpoint(monitoringClient.getEndpoint().replace("telemetry", "telemetry-ingestion"));

        // In t2 mode the compartment comes from instance metadata and the compartment argument is
        // ignored; otherwise instanceInfo stays null and is never read.
        final InstanceInfo instanceInfo = t2 ? InstanceMetadata.collect() : null;
        this.compartment = t2 ? getT2CompartmentId(instanceInfo) : compartment;
        this.namespace = namespace;
        this.resource = resource;
        hasTenant = t2;
        dimensions.put(DIMENSION_HOST, host);
        if (t2) {
            dimensions.put(DIMENSION_AD, instanceInfo.ociAdName);
            dimensions.put(DIMENSION_FD, getFaultDomainId(instanceInfo));
        }
    }

    // returns the number of failed metrics
    public long getFailCount() {
        return failCount;
    }

    /**
     * Samples for (t1, A), (t1, A) and (t2, A) form two groups, the first with two datapoints;
     * each group becomes one MetricDataDetails, and each sample's count becomes its datapoint
     * count. Null tenants group together.
     */
    @Override
    public void send(final List<MetricDataCount> data) {
        // An empty batch sends no request.
        if (data.isEmpty()) {
            return;
        }

        // group the data points by tenant and metric name, so each group gets its own
        // tenant-specific dimensions
        final List<MetricDataDetails> details = data.stream()
            .collect(Collectors.groupingBy(TenantName::new)).entrySet().stream()
            .map(entry -> MetricDataDetails.builder()
                .compartmentId(compartment)
                .namespace(namespace)
                .resourceGroup(resource)
                .name(entry.getKey().name)
                .datapoints(entry.getValue().stream().map(dp -> Datapoint.builder()
                                .timestamp(new Date(dp.getTimestamp()))
                                .count(dp.getCount())
                                .value(dp.getValue())
                                .build()
                        ).collect(Collectors.toList()))
                .dimensions(getDimensions(entry.getKey().tenant))
                .build())
            .collect(Collectors.toList());

        // post in chunks so a single request won't be too big
        if (details.size() <= POST_STREAM_MAX) {
            post(details);
        }
        else {
            // 120 groups are posted as 50, 50 and 20; subList views go out without copying.
            for (int i = 0; i < details.size(); i += POST_STREAM_MAX) {
                post(details.subList(i, Math.min(i + POST_STREAM_MAX, details.size())));
            }
        }
    }

    /**
     * Posts one sample as its own request with no grouping.
     */
    @Override
    public void send(final MetricDataCount data) {
        final List<MetricDataDetails> details = Collections.singletonList(MetricDataDetails.builder()
                .compartmentId(compartment)
                .namespace(namespace)
                .resourceGroup(resource)
                .name(data.getName())
                .datapoints(
                    Collections.singletonList(Datapoint.builder()
                            .timestamp(new Date(data.getTimestamp()))
                            .count(data.getCount())
                            .value(data.getValue())
                            .build()))
                .dimensions(getDimensions(data.getTenant()))
                .build());
        post(details);
    }

    private void post(final List<MetricDataDetails> details) {
        final PostMetricDataResponse response;
        // Each call makes exactly one request with all given details.
        final PostMetricDataRequest request = PostMetricDataRequest.builder()
            .postMetricDataDetails(PostMetricDataDetails.builder().metricData(details).build())
            .build();
        log.debug("Request: {}", request.toString());
        try {
            // Any exception counts every detail in this chunk as failed, logs them and returns;
            // nothing is resent.
            response = monitoringClient.postMetricData(request);
        }
        catch (Exception e) {
            log.error("Cannot post metrics: {}", e.toString());
            details.forEach(rec -> log.error("Failed: {}", rec.toString()));
            failCount += details.size();
            return;
        }

        final PostMetricDataResponseDetails responseDetails = response.getPostMetricDataResponseDetails();
        // A successful response can still reject some metrics, and only those are added to
        // failCount.
        if (responseDetails.getFailedMetricsCount() > 0) {
            failCount += responseDetails.getFailedMetricsCount();
            responseDetails.getFailedMetrics().forEach(rec -> log.error("Post metric failed: {}", rec.toString()));
        }
        log.debug("Response [opc-request-id: {}]: {}", response.getOpcRequestId(), response.getPostMetricDataResponseDetails());
    }

    private Map<String, String> getDimensions(final String tenant) {
        // Outside t2 mode, or for samples with no tenant, the shared map is returned; otherwise a
        // copy gains the tenant, so tenant "abc" yields host, availabilityDomain, faultDomain and
        // tenant.
        if (!hasTenant || tenant == null) {
            return dimensions;
        }
        else {
            final Map<String, String> tenantDimensions = new HashMap<>(dimensions);
            tenantDimensions.put(DIMENSION_TENANT, tenant);
            return tenantDimensions;
        }
    }

    public void close() {
        // No send should follow this.
        monitoringClient.close();
    }

    private String getT2CompartmentId(final InstanceInfo instance) {
        // Only the long region name is compared ignoring case; "r1" and "sea" must match exactly,
        // and any of the three wins before the realm is consulted.
        final String region = instance.region;
        final String realm = instance.regionInfo.realmKey;

        // R1: region is "r1" or "sea" or "us-seattle-1"
        if (region.equals("r1") || region.equals("sea") || region.equalsIgnoreCase("us-seattle-1")) {
            return "ocid1.compartment.region1..<compartment-id-placeholder>";
        }

        // otherwise the compartment depends on the realm of the instance
        return switch (realm) {
            case "oc1" -> "ocid1.compartment.oc1..<compartment-id-placeholder>";
            case "oc2" -> "ocid1.compartment.oc2..<compartment-id-placeholder>";
            case "oc3" -> "ocid1.compartment.oc3..<compartment-id-placeholder>";
            case "oc4" -> "ocid1.compartment.oc4..<compartment-id-placeholder>";
            // Any other realm key is placed into the compartment OCID as is.
            default ->
                    String.format("ocid1.compartment.%s..<compartment-id-placeholder>", realm);
        };
    }

    private String getFaultDomainId(final InstanceInfo instance) {
        // Strips the 13-character "FAULT-DOMAIN-" prefix, so "FAULT-DOMAIN-2" gives "2"; any other
        // form gives an empty dimension value.
        return instance.faultDomain.startsWith("FAULT-DOMAIN-") ? instance.faultDomain.substring(13) : "";
    }

    /**
     * Grouping key for the batch send: equal when tenant and name are equal, nulls included, with
     * a matching hashCode so groupingBy's map keeps one group per pair.
     */
    static class TenantName {
        final String tenant;
        final String name;

        TenantName(final MetricDataCount m) {
            tenant = m.getTenant();
            name = m.getName();
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final TenantName that = (TenantName) o;
            return Objects.equals(tenant, that.tenant) && Objects.equals(name, that.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(tenant, name);
        }
    }
}
