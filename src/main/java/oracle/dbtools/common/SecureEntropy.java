/*
 * Hands out one shared SecureRandom through a single instance, and turns sixteen random bytes from
 * it into a lower-case hexadecimal identifier.
 */
package oracle.dbtools.common;

import java.security.SecureRandom;
import java.util.HexFormat;

/**
 * Random values from a {@link SecureRandom}.
 */
public final class SecureEntropy {

    private static final SecureEntropy INSTANCE = new SecureEntropy();

    private final SecureRandom random = new SecureRandom();

    private SecureEntropy() {
    }

    public static SecureEntropy getInstance() {
        return INSTANCE;
    }

    /**
     * A random identifier of 32 hexadecimal digits.
     */
    public String randomIdentifier() {
        // Each byte becomes two hex digits, so sixteen bytes always give an identifier of exactly
        // 32 characters.
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }
}
