/*
 * Models an operation outcome as one of two nested subclasses: Success carries data and Error
 * carries an Exception. It also maps that outcome to user-facing text. The private constructor
 * keeps these two as the only subclasses, so every method branches on instanceof between them.
 * Errors built from an int are wrapped in ResException and resolved as Android string resources.
 * Other errors fall back to the exception message, or to a generic failure resource in
 * getErrResString.
 */
package cn.seltador.ease.domain.repository;

import cn.seltador.ease.R;
import android.content.Context;

import app.recycler.ToastUtils;

/**
 * A generic class that holds either a value (Success) or an error (Error).
 */
public class Result<T> {

    /**
     * Keeps the error text in its own field and does not pass it to Exception, so getMessage() on
     * this exception returns null.
     */
    public static final class StringException extends Exception{

        public String errString;

        public StringException(String errString) {
            this.errString = errString;
        }

        public String getErrString() {
            return errString;
        }
    }

    /**
     * Carries an Android string resource id; the methods below check for this type to show
     * localized text instead of getMessage().
     */
    public static final class ResException extends Exception{
        public int errStringRes;

        public ResException(int errStringRes) {
            this.errStringRes = errStringRes;
        }

        public int getErrStringRes() {
            return errStringRes;
        }
    }

    // hide the private constructor to limit subclass types (Success, Error)
    private Result() {
    }

    @Override
    public String toString() {
        // The trailing empty string is reached only by a Result that is neither subclass, which
        // the private constructor rules out outside this file.
        if (this instanceof Result.Success) {
            Result.Success success = (Result.Success) this;
            return "Success[data=" + String.valueOf(success.getData()) + "]";
        } else if (this instanceof Result.Error) {
            Result.Error error = (Result.Error) this;
            return "Error[exception=" + error.getError().toString() + "]";
        }
        return "";
    }

    /**
     * Returns null for every non-Success; Success overrides it with a direct field read.
     */
    public T getData(){
        if(this instanceof Success){
            return ((Success<T>)this).data;
        } else {
            return null;
        }
    }

    public boolean isSuccess(){
        return this instanceof Success;
    }

    /**
     * Resolves a string resource id. Success maps to request_succeeded, an Error wrapping
     * ResException maps to its id, and any other error (for example one built from a String) maps
     * to request_failed.
     */
    public Integer getErrResString(){
        if(isSuccess()){
            // string resource id used on success
            return R.string.request_succeeded;
        }else if(this instanceof Error){
            Error e = (Error) this;
            if(e.getError() instanceof ResException){
                return ((ResException) e.getError()).errStringRes;
            }
        }
        // string resource id used when no specific error resource is known
        return R.string.request_failed;
    }

    /**
     * Callers must hold an Error, because the first line casts this without a check. Resource
     * errors show the localized string; others show getMessage(), which for an Error built from a
     * String is that string.
     */
    public void showErrorToast(Context context){
        Error e = (Error) this;
        if(e.getError() instanceof ResException){
            ToastUtils.makeToast(context, ((ResException) e.getError()).getErrStringRes(), 1).show();
        } else {
            ToastUtils.makeToastWithText(context, e.getError().getMessage(), 1).show();
        }
    }

    /**
     * Encodes success as the literal "0". An error becomes its resolved resource text, or its
     * exception message, which can be null.
     */
    public String toUmsResultString(Context context){
        if(this instanceof Result.Success){
            return "0";
        }else if(this instanceof Result.Error){
            Result.Error error = (Result.Error) this;
            if (error.getError() instanceof ResException){
                return context.getResources().getString(((ResException) error.getError()).getErrStringRes());
            }else {
                return error.getError().getMessage();
            }
        }
        return "";
    }

    /**
     * Extends the raw Result type, so its T is independent of the outer type parameter, and reads
     * through Result<T> go via the unchecked cast in getData.
     */
    public final static class Success<T> extends Result {
        public T data;

        public Success(T data) {
            this.data = data;
        }

        @Override
        public T getData() {
            return this.data;
        }
    }
    public final static class Error extends Result {
        public Exception error;

        public Error(Exception error) {
            this.error = error;
        }

        /**
         * The int is taken as a string resource id and wrapped so that the resource-aware methods
         * above can resolve it.
         */
        public Error(int errString) {
            this.error = new ResException(errString);
        }

        public Error(String errString) {
            this.error = new Exception(errString);
        }

        public Exception getError() {
            return this.error;
        }
    }
}
