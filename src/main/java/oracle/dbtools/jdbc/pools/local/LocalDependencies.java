package oracle.dbtools.jdbc.pools.local;

import java.nio.file.Path;

import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * What the local pools are read with.
 */
public interface LocalDependencies {

    Log log();

    /**
     * The folder of the pool folders, or null when there is none.
     */
    Path poolsFolder();

    ConfigurationContext configurationContext();

    Wallets wallets();

    LocalResourceModules localModules();
}
