/*
 * Turns an etcd range-response body into an EtcdConfigurationResponse. The whole stream is read as
 * UTF-8, the first entry of the kvs array supplies a Base64 value, and that value is decoded and
 * mapped by Jackson with snake_case property names.
 */
package oracle.dbtools.conf.etcd;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class EtcdConfigurationReader {

    public EtcdConfigurationResponse readEtcdConfiguration(InputStream content) throws IOException {
        String responseBody = new String(content.readAllBytes(), StandardCharsets.UTF_8);

        if (!responseBody.isEmpty()) {
            JsonNode rootNode = mapper().readTree(responseBody);

            // An empty body, a missing or non-array kvs, or an empty array all give null; only the
            // first entry is used.
            if (!rootNode.path("kvs").isMissingNode() && rootNode.path("kvs").isArray() && rootNode.path("kvs").size() != 0) {
                JsonNode valueNode = rootNode.path("kvs").get(0).path("value");

                if (valueNode.isMissingNode()) {
                    return null;
                }

                String encodedJsonString = valueNode.asText();
                // The etcd value is Base64-encoded JSON; the decoded bytes are UTF-8.
                String decodedJsonString = new String(Base64.getDecoder().decode(encodedJsonString), StandardCharsets.UTF_8);

                return mapper().readValue(decodedJsonString, EtcdConfigurationResponse.class);
            }
        }
        return null;
    }

    /**
     * A new mapper is built on each call.
     */
    private ObjectMapper mapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);
        return mapper;
    }
}
