/*
 * Checks that migrating secrets takes the password-like entries out of databases/default/pool.xml
 * and puts them into the wallet stored next to it. poolXml writes an XML properties file from
 * key/value pairs, and names reads its keys back in sorted order. The two runs share one folder:
 * the second rewrites pool.xml without a TNS alias and depends on the wallet that the first run
 * wrote.
 */
package oracle.dbtools.installer.migrate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.wallets.Wallets;

class SecretsMigrateTest {

    /**
     * entries alternate key and value; an odd count runs past the end of the array. Values are
     * appended without XML escaping, so they must not contain markup characters.
     */
    private static Path poolXml(Path config, String... entries) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n");
        for (int i = 0; i < entries.length; i += 2) {
            xml.append("<entry key=\"").append(entries[i]).append("\">").append(entries[i + 1]).append("</entry>\n");
        }
        Path pool = Files.createDirectories(config.resolve("databases/default")).resolve("pool.xml");
        return Files.writeString(pool, xml.append("</properties>\n"));
    }

    private static List<String> names(Path poolXml) throws Exception {
        Properties props = new Properties();
        try (var in = Files.newInputStream(poolXml)) {
            props.loadFromXML(in);
        }
        List<String> names = new ArrayList<>(props.stringPropertyNames());
        // Sorting with a null comparator uses natural order, so the result can be compared with a
        // List.of literal.
        names.sort(null);
        return names;
    }

    @Test
    void movesThePasswordsOfPoolXmlIntoTheWallet(@TempDir Path config) throws Exception {
        Path pool = poolXml(config, "db.connectionType", "tns", "db.tnsAliasName", "Demo", "db.username", "APP",
                "db.password", "apppw", "jdbc.auth.password", "other");
        SecretsMigrate.getInstance().migrateSecrets(FallbackLog.log(), config.toString(), "default");

        // db.password and jdbc.auth.password have left pool.xml; the connection settings remain.
        assertEquals(List.of("db.connectionType", "db.tnsAliasName", "db.username"), names(pool));
        Wallet wallet = new Wallets(config, null).read(pool.getParent());
        // The password is looked up with a different letter case from pool.xml (DEMO and app for
        // Demo and APP), and it is still found.
        assertEquals("apppw", new String(wallet.getPassword("DEMO", "app")));
        assertEquals("other", new String(wallet.getSecret("jdbc.auth.password")));

        // Without a database name, the wallet's only database is taken; what it holds isn't written again.
        poolXml(config, "db.password", "apppw", "db.username", "APP", "security.secret", "s3");
        SecretsMigrate.getInstance().migrateSecrets(FallbackLog.log(), config.toString(), "default");

        assertEquals(List.of("db.username"), names(pool));
        wallet = new Wallets(config, null).read(pool.getParent());
        assertEquals("apppw", new String(wallet.getPassword("demo", "APP")));
        assertEquals("s3", new String(wallet.getSecret("security.secret")));
        // db.password is kept only as the database password, not also as a general secret.
        assertNull(wallet.getSecret("db.password"));
    }
}
