package oracle.dbtools.security;

/**
 * A password that breaks a rule of its policy.
 */
public class PasswordValidatorException extends Exception {

    private static final long serialVersionUID = 1L;

    public PasswordValidatorException(String message) {
        super(message);
    }
}
