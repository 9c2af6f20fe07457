package oracle.dbtools.conf.fs;

import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * The configuration of a local configuration folder.
 */
public interface LocalConfiguration extends Configuration {
}
