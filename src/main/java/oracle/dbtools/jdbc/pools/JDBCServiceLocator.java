package oracle.dbtools.jdbc.pools;

import java.util.Map;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.remote.JSONConfiguration;
import oracle.dbtools.jdbc.pools.local.LocalPoolLocator;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.HostContext;

/**
 * Locator of the pool of one database service, made from the default pool: its settings with
 * {@code db.servicename} set to the service name followed by the default pool's
 * {@code db.serviceNameSuffix}. The pool is named by that service.
 */
public final class JDBCServiceLocator implements JDBCPoolLocator {

    private final DataSourceIdentifier id;
    private final Configuration        conf;
    private final HostContext          hostContext;

    private JDBCServiceLocator(DataSourceIdentifier id, Configuration conf, HostContext hostContext) {
        this.id = id;
        this.conf = conf;
        this.hostContext = hostContext;
    }

    public static JDBCServiceLocator of(LocalPoolLocator defaultLocator, String serviceName, HostContext hostContext) {
        Configuration defaults = defaultLocator.conf();
        String service = serviceName + defaults.get("db.serviceNameSuffix", "");
        Configuration conf = ConfigurationMap.builder().add(defaults)
                .add(new JSONConfiguration().override(Map.of("db.servicename", service))).build();
        return new JDBCServiceLocator(DataSourceIdentifier.builder(service).build(), conf, hostContext);
    }

    /**
     * The host this locator was made for, and the file that mapped it.
     */
    public HostContext hostContext() {
        return hostContext;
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
        return "JDBCServiceLocator [id=" + id + ", hostContext=" + hostContext + "]";
    }
}
