package oracle.dbtools.installer.utils;

import java.util.Arrays;
import java.util.Collections;

import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.installer.cli.InstallCommandLineMessages;
import oracle.dbtools.security.PasswordGenerator;
import oracle.dbtools.security.PasswordValidator;
import oracle.dbtools.security.PasswordValidatorException;

/**
 * Password Helper which provides generate and validate methods for password handling
 */
public class PasswordHelper {
  protected PasswordHelper() {
  }

  // Password policy:
  // Minimum length: 15 chars
  // Must contain at least one special,
  // Maximum length: 30 chars
  // At least one number, one upper case, and one lower case
  public static final PasswordValidator OCI_VALIDATOR = new PasswordValidator.Builder().minLowerCase(1).minUpperCase(1).minDigits(1).minLength(15)
      .maxLength(30).minSpecials(1).build();
  /**
   * Length is max(20, 15) = 20. Per-class minimums come from OCI_VALIDATOR, and specials are
   * limited to these four.
   */
  public static PasswordGenerator OCI_GENERATOR = new PasswordGenerator.Builder().length(Math.max(20,OCI_VALIDATOR.getMinimumLength())).
                               minUpperCase(OCI_VALIDATOR.getMinimumUpperCaseCount()).
                               minLowerCase(OCI_VALIDATOR.getMinimumLowerCaseCount()).
                               minDigits(OCI_VALIDATOR.getMinimumDigitCount()).
                               minSpecials(OCI_VALIDATOR.getMinimumSpecialCount()).
                               specials("!#$@").build();

  /**
   * Retries until a candidate passes validate, with no attempt limit. The result is "@" followed
   * by the Passwords.goingOut output.
   */
  public static String generatePassword(String username) {
    boolean valid = false;
    String encrypt = null;
    while (!valid) {
      char[] password = null;
      try {
        password = OCI_GENERATOR.generate(Collections.singleton(username));
        valid = new PasswordHelper().validate(password);
        if (valid) {
          encrypt = "@"+ Passwords.goingOut(String.valueOf(password));
        }
      } catch (PasswordValidatorException pve) {
        valid = false;
      } finally {
        // clear the password array
        if ((password != null) && (password.length > 0)) {
          Arrays.fill(password, (char) 0);
        }
      }
    }
    return encrypt;
  }

  /**
   * Never returns false. A rejected password raises PasswordValidatorException. Passwords shorter
   * than 4 chars always pass.
   */
  protected boolean validate(char[] password) throws PasswordValidatorException {
    // check if any char repeated 4 or more times in a row
    int len = password.length;
    // i+3 < len keeps password[i + 3] in bounds; for length 20 this checks runs starting at 0
    // through 16.
    for (int i = 0; i<len && i+3 < len; i++) {
      if (password[i] == password[i + 1] && password[i] == password[i + 2] && password[i] == password[i + 3]) {
        throw new PasswordValidatorException(InstallCommandLineMessages.get("ERR_PASSWORD_REPEAT_CHARS"));
      }
    }
    return true;
  }

}
