/*
 * Holds one outcome of a login-style request: a message resource id, a server-supplied message
 * string, or a Token on success. Each constructor fills exactly one field and leaves the others
 * null.
 */
package app.ui.login;

import androidx.annotation.Nullable;

/**
 * Authentication result : success (token) or error message.
 */
public class LoginResult {
    @Nullable
    public Integer messageRes;
    public String message;
    @Nullable
    public Token token;

    public LoginResult(@Nullable Integer messageRes) {
        this.messageRes = messageRes;
    }

    @Nullable
    public Integer getMessageRes() {
        return messageRes;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    public LoginResult(String errorMessage) {
        this.message = errorMessage;
    }

    public LoginResult(Token t) {
        token = t;
    }

    @Nullable
    public Token getToken() {
        return token;
    }
}
