/*
 * Outcome of checking one login form field: either a failure with an optional message resource or
 * a bare success flag.
 */
package app.ui.login;

import androidx.annotation.Nullable;

/**
 * Data validation state of a login form input.
 */
public class ValidationResult {
    @Nullable
    public final Integer messageRes;
    public final boolean success;

    /**
     * Keeps only the first argument and always sets success to false.
     */
    public ValidationResult(@Nullable Integer message, @Nullable Integer unused) {
        this.messageRes = message;
        this.success = false;
    }

    public ValidationResult(boolean success) {
        this.messageRes = null;
        this.success = success;
    }

    @Nullable
    public Integer getMessageRes() {
        return messageRes;
    }

    public boolean isSuccess() {
        return success;
    }
}
