package oracle.dbtools.conf;

import java.util.Map;

/**
 * A configuration with values that override those of its source.
 */
public interface HasOverrides {

    /**
     * The overriding names and values.
     */
    Map<String, String> overrides();
}
