package oracle.dbtools.conf.wallets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;

import javax.crypto.spec.SecretKeySpec;

import oracle.dbtools.common.wallet.Wallet;

/**
 * Reads and writes the wallet of a folder: {@code wallet/wallet.p12} in that folder, a PKCS12 key
 * store holding each secret as a secret key entry.
 */
public class Wallets {

    private static final String WALLET_FILE = "wallet/wallet.p12";

    private final char[] password;

    /**
     * @param configFolder the configuration folder; the folders handed to read and write lie in it
     * @param password password of the key stores, or null for none
     */
    public Wallets(Path configFolder, char[] password) {
        this.password = password == null ? new char[0] : password;
    }

    /**
     * Reads the wallet of the folder.
     *
     * @return the wallet, or null when the folder has none
     */
    public Wallet read(Path folder) throws IOException {
        Path file = folder.resolve(WALLET_FILE);
        if (!Files.exists(file)) {
            return null;
        }
        try (InputStream in = Files.newInputStream(file)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            Wallet.Builder wallet = Wallet.builder();
            for (String name : Collections.list(store.aliases())) {
                byte[] secret = store.getKey(name, password).getEncoded();
                wallet.set(name, new String(secret, StandardCharsets.UTF_8).toCharArray());
            }
            return wallet.build();
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot read the wallet " + file, e);
        }
    }

    /**
     * Writes the wallet to the folder, in place of the one it has.
     */
    public void write(Path folder, Wallet wallet) throws IOException {
        Path file = folder.resolve(WALLET_FILE);
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, password);
            for (String name : wallet.names()) {
                byte[] secret = new String(wallet.getSecret(name)).getBytes(StandardCharsets.UTF_8);
                store.setEntry(name, new KeyStore.SecretKeyEntry(new SecretKeySpec(secret, "AES")),
                        new KeyStore.PasswordProtection(password));
            }
            store.store(out, password);
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot write the wallet " + file, e);
        }
    }
}
