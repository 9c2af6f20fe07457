/*
 * Splits the arguments into NAME=VALUE overrides and positional values, then loads the
 * configuration from etcd once without credentials and, when a user and password follow, once more
 * through a wallet. The later successful load wins, and the program exits with status 1 only when
 * no load succeeded. The chosen configuration is injected into a scope whose four settings are
 * declared by name, type and default, and each value is read back by that type and name. Finally
 * mapHost is called for the host and the first returned kvs value is decoded from Base64.
 */
package examples;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationSettings;
import oracle.dbtools.conf.etcd.EtcdConfiguration;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.web.client.WebClients;
import oracle.dbtools.web.client.WebResponse;

/**
 * Reads the global configuration from etcd (003, 009), once without login and, given a user, once
 * with login through a wallet; injects it into a scope of declared settings and prints their values;
 * asks etcd for the mapping of a host.
 *
 * Usage: ConfEtcdExample ETCD_URL HOST [USER PASSWORD] [NAME=VALUE ...]; NAME=VALUE arguments override
 * settings.
 */
public class ConfEtcdExample {

    /** Values of the declared enum setting {@code db.connectionType}. */
    enum ConnectionType {
        BASIC, TNS, CUSTOMURL
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> overrides = new LinkedHashMap<>();
        List<String> positional = new ArrayList<>();
        for (String arg : args) {
            if (arg.contains("=")) {
                // Splits at the first '=', so "a=b=c" gives name a and value "b=c"; a repeated
                // name keeps only its last value.
                overrides.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else {
                positional.add(arg);
            }
        }
        // The etcd URL must be the first positional argument and the host the second; with no
        // positional argument get(0) throws IndexOutOfBoundsException.
        URI etcd = URI.create(positional.get(0));
        Log log = FallbackLog.log();
        WebClients webClients = new WebClients(log);

        System.out.println("== without login");
        EtcdConfiguration conf = load(log, webClients, etcd, null, overrides);
        // Four or more positional values mean USER and PASSWORD were given; with exactly three the
        // third is ignored.
        if (positional.size() > 3) {
            String credentials = positional.get(2) + ":" + positional.get(3);
            Wallet wallet = Wallet.builder().set(etcd.resolve("/").toString(),
                    Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)).toCharArray()).build();
            System.out.println("== with login as " + positional.get(2) + " through a wallet");
            EtcdConfiguration withLogin = load(log, webClients, etcd, wallet, overrides);
            // A failed login load returns null, so the configuration read without login is kept.
            conf = withLogin != null ? withLogin : conf;
        }
        if (conf == null) {
            System.exit(1);
        }

        Map<String, ConfigurationSetting> declared = new LinkedHashMap<>();
        declared.put("db.username", new ConfigurationSetting(String.class, "ORDS_PUBLIC_USER", false));
        declared.put("db.connectionType", new ConfigurationSetting(ConnectionType.class, ConnectionType.BASIC, false));
        declared.put("config.url.read.timeout", new ConfigurationSetting(TimeDuration.class, null, false));
        declared.put("db.password", new ConfigurationSetting(String.class, null, true));
        Services.Builder scope = Services.builder().named(declared);
        ConfigurationSettings.inject(scope, conf);
        System.out.println("== injected");
        for (Map.Entry<String, ConfigurationSetting> setting : declared.entrySet()) {
            // Looks the value up by the declared type and the setting name together, so a setting
            // injected under another type is not found.
            Object value = scope.services().get(setting.getValue().type(), setting.getKey());
            System.out.println("  " + setting.getKey() + " = "
                    + (value != null && setting.getValue().isSecure() ? "********" : value));
        }

        String host = positional.get(1);
        WebResponse answer = conf.mapHost(host, false).call();
        // path() yields a missing node when kvs is absent, whose size() is 0, so an empty answer
        // prints "no mapping" instead of failing.
        JsonNode kvs = new ObjectMapper().readTree(answer.body()).path("kvs");
        System.out.println("== mapHost(" + host + "): HTTP " + answer.status() + ", "
                + (kvs.size() == 0 ? "no mapping" : new String(Base64.getDecoder().decode(kvs.get(0).path("value").asText()), StandardCharsets.UTF_8)));
    }

    /**
     * Builds the configuration and prints every property; an IOException is printed and turned
     * into null so main can fall back to the other load.
     */
    private static EtcdConfiguration load(Log log, WebClients webClients, URI etcd, Wallet wallet, Map<String, String> overrides) {
        try {
            EtcdConfiguration conf = new EtcdConfiguration(log, webClients, etcd, wallet, overrides);
            for (String name : conf.propertyNames()) {
                System.out.println("  " + name + " = " + conf.get(name));
            }
            return conf;
        } catch (IOException e) {
            System.out.println("  " + e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }
}
