package app.ui.login;

/**
 * Marks a successful login; the token value is not kept.
 */
public class Token {

    /**
     * The argument is ignored, so all instances carry the same information.
     */
    public Token(String token) {
    }

}
