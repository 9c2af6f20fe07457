package oracle.dbtools.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The stored form of a password: {@link #goingOut(String)} encodes it, {@link #comingIn(String)}
 * gives it back. Settings mark a stored password with a leading {@code @}.
 */
public final class Passwords {

    private Passwords() {
    }

    public static String goingOut(String password) {
        return Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }

    public static String comingIn(String stored) {
        return new String(Base64.getDecoder().decode(stored), StandardCharsets.UTF_8);
    }
}
