/*
 * Builds a pool's settings once, at construction, and keeps them fixed afterwards. Global settings
 * from the configuration context are added first, then the folder's pool.xml when it exists. When
 * the folder is a pool folder its wallet is also read, and passwords are looked up there before
 * the layered settings. The folder's name becomes the pool's identity whether or not pool.xml
 * exists.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Locator of a pool folder, {@code databases/<pool>}: a folder holding the pool's settings,
 * {@code pool.xml}, and maybe its wallet. The pool's settings go over the global ones; its secrets
 * are read from its wallet before its settings.
 */
public class LocalPoolLocator implements JDBCPoolLocator {

    private static final String POOL_FILE = "pool.xml";

    private final Path                 folder;
    private final boolean              poolFolder;
    private final DataSourceIdentifier id;
    private final Configuration        conf;

    public LocalPoolLocator(ConfigurationContext configurationContext, Wallets wallets, LocalResourceModules localModules, Path folder) throws IOException {
        this.folder = folder;
        // Decided once here, so later changes to the folder do not alter it; it decides both
        // whether pool.xml is read and whether the wallet is.
        this.poolFolder = isPoolFolder(folder);
        // The identity is the folder's last name element, so databases/default gives default.
        this.id = DataSourceIdentifier.builder(name()).build();
        ConfigurationMap.Builder settings = ConfigurationMap.builder().add(configurationContext.globalSettings());
        if (poolFolder) {
            settings.add(ConfigurationMap.read(folder.resolve(POOL_FILE)));
        }
        // No wallet is read for a folder without pool.xml, and conf is then the layered settings
        // alone.
        this.conf = withSecrets(settings.build(), poolFolder ? wallets.read(folder) : null);
    }

    public static boolean isPoolFolder(Path folder) {
        return Files.isRegularFile(folder.resolve(POOL_FILE));
    }

    /**
     * Whether the folder held the pool's settings when this locator was made.
     */
    public boolean isPoolFolder() {
        return poolFolder;
    }

    /**
     * The name of the pool folder.
     */
    public String name() {
        return folder.getFileName().toString();
    }

    @Override
    public Configuration conf() {
        return conf;
    }

    @Override
    public DataSourceIdentifier id() {
        return id;
    }

    @Override
    public String toString() {
        return "LocalPoolLocator [folder=" + folder + "]";
    }

    private static Configuration withSecrets(final ConfigurationMap settings, final Wallet wallet) {
        if (wallet == null) {
            return settings;
        }
        return new Configuration() {
            @Override
            public String get(String name) {
                return settings.get(name);
            }

            @Override
            public String getPassword(String name) {
                // A wallet secret wins over any password in the settings; a null secret means the
                // wallet has no such name, so the settings are asked instead.
                char[] secret = wallet.getSecret(name);
                return secret != null ? new String(secret) : settings.getPassword(name);
            }

            @Override
            public Iterable<String> propertyNames() {
                return settings.propertyNames();
            }
        };
    }
}
