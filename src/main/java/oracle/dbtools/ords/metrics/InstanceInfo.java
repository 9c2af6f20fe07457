package oracle.dbtools.ords.metrics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The fields of the instance metadata that the metrics use, named as the metadata service names
 * them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstanceInfo {
    public String region;
    public String ociAdName;
    public String faultDomain;
    public RegionInfo regionInfo;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RegionInfo {
        public String realmKey;
    }
}
