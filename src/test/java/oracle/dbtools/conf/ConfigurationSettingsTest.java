/*
 * Tests how ConfigurationSettings fills a Services scope of named ConfigurationSetting
 * declarations from an EtcdConfiguration loaded with the global configuration in Etcd.GLOBAL. A
 * java.util.logging handler is attached to the FallbackLog logger before each test and detached
 * after it, and it gathers WARNING messages so each test can assert exactly which warnings the
 * injection logged. Both tests build their configuration through Etcd.uri(), so they are skipped
 * when ETCD_URL is unset.
 */
package oracle.dbtools.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.conf.etcd.Etcd;
import oracle.dbtools.conf.etcd.EtcdConfiguration;
import oracle.dbtools.conf.remote.JSONConfiguration;
import oracle.dbtools.conf.remote.RemoteConfiguration;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.web.client.WebClients;

class ConfigurationSettingsTest {

    /**
     * The etcd value is the lower-case text "tns", yet the injected value is the constant TNS.
     */
    enum ConnectionType {
        BASIC, TNS
    }

    /**
     * Warnings from the injection are expected to reach this logger, since the handler below only
     * ever sees records logged to it.
     */
    private final Logger logger = Logger.getLogger(FallbackLog.class.getName());
    /**
     * JUnit creates a new instance for each test by default, so every test starts with an empty
     * list.
     */
    private final List<String> warnings = new ArrayList<>();
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            // Only WARNING records are kept, and getMessage gives the raw message without its
            // parameters filled in.
            if (record.getLevel() == Level.WARNING) {
                warnings.add(record.getMessage());
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeEach
    void listen() {
        // The logger is a shared global instance, so the handler is added here and removed after
        // each test; otherwise handlers would pile up across tests.
        logger.addHandler(handler);
    }

    @AfterEach
    void stopListening() {
        logger.removeHandler(handler);
    }

    @Test
    void injectsEachKindOfSettingAndTheDefaults() throws IOException {
        EtcdConfiguration conf = etcdConfiguration();
        Map<String, ConfigurationSetting> declared = new LinkedHashMap<>();
        // The default DEFAULT_USER loses to etcd's ORDS_PUBLIC_USER, because a configured value
        // wins over the declared default.
        declared.put("db.username", new ConfigurationSetting(String.class, "DEFAULT_USER", false));
        declared.put("db.password", new ConfigurationSetting(String.class, null, true));
        declared.put("db.connectionType", new ConfigurationSetting(ConnectionType.class, ConnectionType.BASIC, false));
        // MaxLimit is 20 in etcd and replaces the default 10. InitialLimit is absent from etcd, so
        // its default 3 is injected.
        declared.put("jdbc.MaxLimit", new ConfigurationSetting(int.class, 10, false));
        declared.put("jdbc.InitialLimit", new ConfigurationSetting(int.class, 3, false));
        // No default and no etcd value, so the name is bound to null.
        declared.put("db.hostname", new ConfigurationSetting(String.class, null, false));
        // The etcd text "5s" is parsed into a duration of 5000 milliseconds.
        declared.put("config.url.read.timeout", new ConfigurationSetting(TimeDuration.class, null, false));
        // etcd holds "soon" for cache.expiration and "-1" for cache.refresh.
        declared.put("cache.expiration", new ConfigurationSetting(TimeDuration.class, TimeDuration.parse("1m"), false));
        declared.put("cache.refresh", new ConfigurationSetting(TimeDuration.class, TimeDuration.parse("1m"), false));
        Services.Builder scope = Services.builder().named(declared);

        // The static inject returns the builder, whose services() gives the filled scope.
        Services services = ConfigurationSettings.inject(scope, conf).services();

        assertEquals("ORDS_PUBLIC_USER", services.get(String.class, "db.username"));
        assertEquals("secret", services.get(String.class, "db.password"));
        assertEquals(ConnectionType.TNS, services.get(ConnectionType.class, "db.connectionType"));
        assertEquals(20, services.get(Integer.class, "jdbc.MaxLimit"));
        assertEquals(3, services.get(Integer.class, "jdbc.InitialLimit"));
        assertNull(services.get(String.class, "db.hostname"));
        assertEquals(5000, services.get(TimeDuration.class, "config.url.read.timeout").toMillis());
        // A bad duration is left out with a warning, -1 without one; neither falls back to the default.
        assertNull(services.get(TimeDuration.class, "cache.expiration"));
        assertNull(services.get(TimeDuration.class, "cache.refresh"));
        // Exactly one warning, which shows that the "-1" value is dropped silently.
        assertEquals(List.of("Ignoring syntactically incorrect time duration value for setting: cache.expiration"), warnings);

        // The configuration object itself is registered under Configuration and under its own
        // class, but not under RemoteConfiguration. A ConfigurationSettings instance is registered
        // as well.
        assertSame(conf, services.get(Configuration.class));
        assertSame(conf, services.get(EtcdConfiguration.class));
        assertNull(services.get(RemoteConfiguration.class));
        assertNotNull(services.get(ConfigurationSettings.class));
    }

    @Test
    void overridesOnTopOfTheBaseAndWarnsWithoutSettings() throws IOException {
        EtcdConfiguration conf = etcdConfiguration();
        // Overrides are read from JSON into a JSONConfiguration holding only db.username.
        Configuration overrides = new ObjectMapper().readValue("{\"db.username\":\"OTHER\"}", JSONConfiguration.class);
        Services.Builder scope = Services.builder().named(Map.of(
                "db.username", new ConfigurationSetting(String.class, null, false),
                "db.password", new ConfigurationSetting(String.class, null, true)));

        // The override replaces db.username, while db.password still comes from the etcd base.
        new ConfigurationSettings(FallbackLog.log(), conf).override(overrides).inject(scope);
        assertEquals("OTHER", scope.services().get(String.class, "db.username"));
        assertEquals("secret", scope.services().get(String.class, "db.password"));
        assertEquals(List.of(), warnings);

        // A builder with no named settings leaves nothing to inject, so the only effect is the
        // warning asserted next, with the text exactly as it is logged.
        ConfigurationSettings.inject(Services.builder(), conf);
        assertEquals(List.of("No disoverable ConfigurationSettings found"), warnings);

        // An enum setting whose text names no constant stops the injection.
        Services.Builder wrongType = Services.builder().named(Map.of("db.username", new ConfigurationSetting(ConnectionType.class, null, false)));
        // etcd's db.username value ORDS_PUBLIC_USER matches no ConnectionType constant, and the
        // resulting exception escapes inject.
        assertThrows(IllegalArgumentException.class, () -> ConfigurationSettings.inject(wrongType, conf));
    }

    /**
     * Builds the configuration from the test etcd with no wallet (null) and no overrides (an empty
     * map). The constructor loads the global configuration at once.
     */
    private static EtcdConfiguration etcdConfiguration() throws IOException {
        return new EtcdConfiguration(FallbackLog.log(), new WebClients(FallbackLog.log()), Etcd.uri(), null, Map.of());
    }
}
