/*
 * Turns the mapping service's JSON answer into a RemoteMapping; each read uses a new Jackson
 * ObjectMapper with default settings.
 */
package oracle.dbtools.jdbc.pools.remote;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the mapping service's JSON answer.
 */
class RemoteMappingReader {

    RemoteMapping readMappingResult(InputStream content) throws IOException {
        return new ObjectMapper().readValue(content, RemoteMapping.class);
    }
}
