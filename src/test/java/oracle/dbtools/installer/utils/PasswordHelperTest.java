/*
 * Checks that generated passwords meet the character policy, and that the validator refuses any
 * character repeated four times in a row while allowing runs of three.
 */
package oracle.dbtools.installer.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.security.PasswordValidatorException;

class PasswordHelperTest {

    @Test
    void generatedPasswordsMeetThePolicy() {
        // Generation is random, so 200 rounds give the policy checks many samples.
        for (int i = 0; i < 200; i++) {
            // "Ab1" is a text the generated password must not contain, in any letter case, as the
            // last assertion checks.
            String stored = PasswordHelper.generatePassword("Ab1");
            assertTrue(stored.startsWith("@"), stored);
            String password = Passwords.comingIn(stored.substring(1));
            assertEquals(20, password.length(), password);
            assertTrue(password.matches("[A-Za-z0-9!#$@]+") && password.matches(".*[A-Z].*") && password.matches(".*[a-z].*")
                    && password.matches(".*[0-9].*") && password.matches(".*[!#$@].*"), password);
            // The back-reference pattern (.)\1\1\1 matches any character that occurs four times in
            // a row.
            assertTrue(!password.matches(".*(.)\\1\\1\\1.*") && !password.toLowerCase().contains("ab1"), password);
        }
    }

    @Test
    void aCharacterFourTimesInARowIsRejected() throws PasswordValidatorException {
        PasswordValidatorException e = assertThrows(PasswordValidatorException.class, () -> new PasswordHelper().validate("xAAAAy".toCharArray()));
        assertEquals("The password has a character 4 or more times in a row.", e.getMessage());
        // Two runs of three separated by another character pass, and validate returns true.
        assertTrue(new PasswordHelper().validate("AAAbAAA".toCharArray()));
    }
}
