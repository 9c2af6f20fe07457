/*
 * Tests how local pool folders under databases map request host names to pool locators. The pool
 * helper writes each folder's pool.xml and hostnames file; the loader helper builds a
 * ConfigurationContext over a chosen folder with global.xml defaults and a Wallets reader. The
 * first test covers one pool per host, letter case, hosts claimed by two pools, and folders whose
 * pool.xml is missing or broken. The second test covers default-pool mode, where hosts come from a
 * hosts_servicename file that is read again when it changes.
 */
package oracle.dbtools.jdbc.pools.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ConfigurationContext.ConfigurationState;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.jdbc.pools.JDBCTenantMappings;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.db.HostsToServiceNameCache;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;

class LocalTenantMappingLoaderTest {

    private static final Log LOG = FallbackLog.log();

    /**
     * JUnit supplies a fresh temporary folder for each test, and every helper writes under it.
     */
    @TempDir
    Path config;

    @Test
    void mapsHostsToPoolFoldersAndDropsAHostTwoPoolsClaim() throws IOException {
        // The hostnames file has one host per line in mixed case; pool2 also lists shared.example,
        // with a blank line before it.
        pool("pool1", "a.example\nShared.example\n", "db.username", "POOL1");
        pool("pool2", "b.example\n\nshared.example\n");
        // The folder keeps its hostnames file but has no pool.xml, so it is not treated as a pool.
        Files.delete(pool("notapool", "c.example\n").resolve("pool.xml"));
        // The pool.xml that can't be parsed keeps d.example from mapping anywhere.
        Files.writeString(pool("broken", "d.example\n").resolve("pool.xml"), "not xml");
        Wallets wallets = new Wallets(config, null);
        // The password exists only in pool1's wallet, and the locator's configuration must read it
        // from there.
        wallets.write(config.resolve("databases/pool1"), Wallet.builder().set("db.password", "secret".toCharArray()).build());
        LocalTenantMappingLoader loader = loader(config, wallets);

        JDBCPoolLocator pool1 = locator(loader, "A.Example");
        assertEquals("pool1", pool1.id().toString());
        assertEquals("POOL1", pool1.conf().get("db.username"));
        // MaxLimit comes from global.xml, while db.username from pool.xml overrides the global
        // GLOBAL.
        assertEquals("10", pool1.conf().get("jdbc.MaxLimit"));
        assertEquals("secret", pool1.conf().getPassword("db.password"));
        assertEquals("pool2", locator(loader, "b.example").id().toString());
        // A host claimed by two pools maps to neither of them.
        assertNull(locator(loader, "shared.example"));
        assertNull(locator(loader, "c.example"));
        assertNull(locator(loader, "d.example"));
        Set<String> invalid = new TreeSet<>();
        // Both pools that claim shared.example are reported invalid; the folders without a usable
        // pool.xml are not in the list.
        LocalTenants.from(loader, null, new HostsToServiceNameCache(LOG, config)).getInvalidPoolLocators()
                .forEach(locator -> invalid.add(locator.id().toString()));
        assertEquals(Set.of("pool1", "pool2"), invalid);

        // A configuration folder without pools maps no host.
        assertNull(locator(loader(config.resolve("databases/pool1"), wallets), "a.example"));
    }

    @Test
    void mapsHostsToServicesOfTheDefaultPoolAndFollowsTheFile() throws IOException {
        // The default pool turns on service-name mapping with a _low suffix and uses the global
        // wallet.
        pool("default", "d.example\n", "mongo.enabled", "true", "hostServiceName.enabled", "true",
                "db.serviceNameSuffix", "_low", "conf.use.global.wallet", "true");
        pool("pool1", "a.example\n");
        Path file = config.resolve("hosts_servicename");
        Files.writeString(file, "T1.example=svc1\n");
        LocalTenantMappingLoader loader = loader(config, new Wallets(config, null));

        // The host is matched without regard to case, and the suffix is appended to the mapped
        // service name.
        assertEquals("svc1_low", locator(loader, "t1.example").conf().get("db.servicename"));
        // In this mode the hostnames of other pools are not used.
        assertNull(locator(loader, "a.example"));
        Files.writeString(file, "t1.example=svc2\nt2.example = svc3\n");
        // Moving the modified time 10 seconds ahead lets the loader detect the rewrite even when
        // it lands within the file system's timestamp resolution.
        Files.setLastModifiedTime(file, FileTime.fromMillis(Files.getLastModifiedTime(file).toMillis() + 10_000));
        assertEquals("svc2_low", locator(loader, "T1.EXAMPLE").conf().get("db.servicename"));
        // Spaces around "=" are trimmed, and the locator's id is the suffixed service name.
        assertEquals("svc3_low", locator(loader, "t2.example").id().toString());
        assertNull(locator(loader, "t3.example"));

        // Without conf.use.global.wallet the default pool is a pool like the others.
        pool("default", "d.example\n", "mongo.enabled", "true", "hostServiceName.enabled", "true", "db.serviceNameSuffix", "_low");
        loader = loader(config, new Wallets(config, null));
        assertEquals("default", locator(loader, "d.example").id().toString());
        assertEquals("pool1", locator(loader, "a.example").id().toString());
        assertNull(locator(loader, "t1.example"));
    }

    private LocalTenantMappingLoader loader(Path folder, Wallets wallets) throws IOException {
        Path global = config.resolve("global.xml");
        // global.xml is rewritten on each call and gives jdbc.MaxLimit=10 and db.username=GLOBAL.
        write(global, "jdbc.MaxLimit", "10", "db.username", "GLOBAL");
        ConfigurationContext context = new ConfigurationContext(LOG, ConfigurationState.LOCAL, folder, ConfigurationMap.read(global));
        return new LocalTenantMappingLoader(LOG, new JDBCTenantMappings(), context, wallets);
    }

    private static JDBCPoolLocator locator(LocalTenantMappingLoader loader, String host) {
        // An empty Optional becomes null so the tests can use assertNull.
        return loader.locator(new TenantMappingIdentifier(host)).orElse(null);
    }

    /**
     * A pool folder with its hostnames file and a pool.xml of the names and values given.
     */
    private Path pool(String name, String hostnames, String... settings) throws IOException {
        Path folder = Files.createDirectories(config.resolve("databases").resolve(name));
        write(folder.resolve("pool.xml"), settings);
        Files.writeString(folder.resolve("hostnames"), hostnames);
        return folder;
    }

    /**
     * settings alternate name and value, so an odd count runs past the end of the array.
     */
    private static void write(Path file, String... settings) throws IOException {
        Properties props = new Properties();
        for (int i = 0; i < settings.length; i += 2) {
            props.setProperty(settings[i], settings[i + 1]);
        }
        try (OutputStream out = Files.newOutputStream(file)) {
            props.storeToXML(out, null);
        }
    }
}
