/*
 * Builds the two service scopes an injection container would supply and constructs the local and
 * remote tenant-mapping loaders from them by reflection. The local scope holds the log, a fresh
 * tenant-mapping registry, a LOCAL configuration context over the folder with an empty map, and
 * the folder's wallets; the remote scope holds a RemoteConfiguration for the mapping URL, used
 * both on its own and as the REMOTE context's map, plus secure entropy. Each loader is then asked
 * for every host, and print shows the pool id, tenant, entity version and host context where the
 * locator provides them, and its settings.
 */
package examples;

import jakarta.inject.Inject;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.StringJoiner;

import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ConfigurationContext.ConfigurationState;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.VersionedConfiguration;
import oracle.dbtools.conf.remote.RemoteConfiguration;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.jdbc.pools.JDBCServiceLocator;
import oracle.dbtools.jdbc.pools.JDBCTenantMappings;
import oracle.dbtools.jdbc.pools.local.LocalTenantMappingLoader;
import oracle.dbtools.jdbc.pools.remote.RemoteTenantMappingLoader;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;
import oracle.dbtools.url.mapping.tenant.TenantMappingLoader;

/**
 * Maps hosts to pools (006), as the injection container would: creates the local tenant-mapping
 * loader over a configuration folder and the remote one over a mapping service, each through its
 * {@code @Inject} constructor with the objects the program hands in, and prints the pool, tenant and
 * settings each finds for each host.
 *
 * Usage: PoolsExample CONFIG_FOLDER MAPPING_URL HOST...
 */
public class PoolsExample {

    public static void main(String[] args) throws Exception {
        Log log = FallbackLog.log();
        // Made absolute so the configuration context and the wallets refer to the same folder
        // whatever the working directory.
        Path folder = Path.of(args[0]).toAbsolutePath();
        // Hosts are every argument from the third on; with fewer than two arguments subList
        // throws.
        List<String> hosts = Arrays.asList(args).subList(2, args.length);

        // Each scope gets its own JDBCTenantMappings, so the two loaders do not share registered
        // mappings.
        Services.Builder local = Services.builder()
                .set(Log.class, log)
                .set(JDBCTenantMappings.class, new JDBCTenantMappings())
                .set(ConfigurationContext.class, new ConfigurationContext(log, ConfigurationState.LOCAL, folder, ConfigurationMap.empty()))
                .set(Wallets.class, new Wallets(folder, null));
        print("local " + folder, inject(LocalTenantMappingLoader.class, local), hosts);

        // The same object is set as RemoteConfiguration and handed to the REMOTE context as its
        // configuration map.
        RemoteConfiguration remote = new RemoteConfiguration(log, URI.create(args[1]));
        Services.Builder remoteScope = Services.builder()
                .set(Log.class, log)
                .set(RemoteConfiguration.class, remote)
                .set(JDBCTenantMappings.class, new JDBCTenantMappings())
                .set(ConfigurationContext.class, new ConfigurationContext(log, ConfigurationState.REMOTE, null, remote))
                .set(SecureEntropy.class, SecureEntropy.getInstance());
        print("remote " + args[1], inject(RemoteTenantMappingLoader.class, remoteScope), hosts);
    }

    /**
     * Calls the class's {@code @Inject} constructor with the scope's value of each parameter's type
     * (null when the scope has none).
     */
    private static <T> T inject(Class<T> type, Services.Builder scope) throws ReflectiveOperationException {
        // Takes the first annotated constructor found; getDeclaredConstructors has no defined
        // order, so a class with two @Inject constructors would be ambiguous.
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (constructor.isAnnotationPresent(Inject.class)) {
                Class<?>[] types = constructor.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Looks each parameter up by its exact declared type, so a constructor that
                    // asks for a supertype of what the scope holds gets null.
                    values[i] = scope.services().get(types[i]);
                }
                // Needed because an @Inject constructor need not be public.
                constructor.setAccessible(true);
                // An exception thrown by the constructor arrives wrapped in
                // InvocationTargetException and propagates out of main.
                return type.cast(constructor.newInstance(values));
            }
        }
        throw new IllegalArgumentException("No @Inject constructor in " + type);
    }

    private static void print(String title, TenantMappingLoader loader, List<String> hosts) throws Exception {
        System.out.println("== " + title);
        for (String host : hosts) {
            Optional<JDBCPoolLocator> found = loader.locator(new TenantMappingIdentifier(host));
            if (found.isEmpty()) {
                System.out.println("  " + host + ": no pool");
                continue;
            }
            JDBCPoolLocator locator = found.get();
            // An absent tenant prints "none" instead of Optional.empty.
            System.out.println("  " + host + ": pool " + locator.id() + ", tenant " + locator.tenant().map(String::valueOf).orElse("none"));
            // Only versioned configurations have an entity version, and a null version also prints
            // "none".
            if (locator.conf() instanceof VersionedConfiguration) {
                System.out.println("    entity version " + Optional.ofNullable(((VersionedConfiguration) locator.conf()).version()).map(String::valueOf).orElse("none"));
            }
            if (locator instanceof JDBCServiceLocator) {
                System.out.println("    " + ((JDBCServiceLocator) locator).hostContext());
            }
            System.out.println("    settings " + settings(locator.conf()));
        }
    }

    private static String settings(Configuration conf) {
        StringJoiner text = new StringJoiner(", ", "{", "}");
        // Values are printed as get returns them, in propertyNames order, with none masked.
        for (String name : conf.propertyNames()) {
            text.add(name + "=" + conf.get(name));
        }
        return text.toString();
    }
}
