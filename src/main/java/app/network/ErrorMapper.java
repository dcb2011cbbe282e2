/*
 * Turns any Throwable into an ApiException with a numeric code and a message for the user. Types
 * are tested in order and the first match wins. Order matters because the connect, unknown-host,
 * SSL, timeout and Jackson parse exceptions all extend IOException, so they must come before the
 * IOException catch-all. A ServerException keeps its own code and message. The other cases use
 * fixed codes: 1000 unknown, 1001 parse, 1002 connect, 1003 HTTP, 1005 certificate, 1006 timeout,
 * 1007 unknown host, 1008 other I/O, 1010 IllegalStateException.
 */
package app.network;

import android.net.ParseException;

import com.fasterxml.jackson.core.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import retrofit2.HttpException;

public class ErrorMapper {
    public static ApiException toApiException(Throwable t) {
        ApiException ex;
        if (t instanceof HttpException) {
            HttpException httpException = (HttpException) t;
            // Every HttpException maps to 1003 with the same message, whatever its details.
            ex = new ApiException(t, 1003);
            httpException.code();
            ex.message = "网络错误";  //均视为网络错误
        } else if (t instanceof ServerException) {
            ServerException resultException = (ServerException) t;
            // The server's code and message are passed through as they are, and the
            // ServerException becomes the cause.
            ex = new ApiException(resultException, resultException.code);
            ex.message = resultException.message;
        } else if (t instanceof JsonParseException
                || t instanceof JSONException
                || t instanceof android.net.ParseException) {
            ex = new ApiException(t, 1001);
            ex.message = "解析错误";            //均视为解析错误
        } else if (t instanceof ConnectException) {
            ex = new ApiException(t, 1002);
            ex.message = "连接失败";
        } else if (t instanceof UnknownHostException) {
            ex = new ApiException(t, 1007);
            ex.message = "未知主机异常";
        } else if (t instanceof IllegalStateException) {
            ex = new ApiException(t, 1010);
            ex.message = "IllegalStateException";
        } else if (t instanceof javax.net.ssl.SSLHandshakeException) {
            ex = new ApiException(t, 1005);
            ex.message = "证书验证失败";
        } else if (t instanceof org.apache.http.conn.ConnectTimeoutException) {
            ex = new ApiException(t, 1006);
            ex.message = "连接超时";
        } else if (t instanceof java.net.SocketTimeoutException) {
            ex = new ApiException(t, 1006);
            ex.message = "连接超时";
        } else if (t instanceof IOException) {
            ex = new ApiException(t, 1008);
            ex.message = "I/O异常";
        } else {
            ex = new ApiException(t, 1000);
            ex.message = "未知错误";          //未知错误
        }
        return ex;
    }

    /**
     * getMessage returns the public message field rather than the cause's text. It is null unless
     * the field has been assigned.
     */
    public static class ApiException extends Exception {
        /**
         * 错误码
         */
        public int code;
        /**
         * 错误信息
         */
        public String message;

        public ApiException(Throwable throwable, int code) {
            super(throwable);
            this.code = code;
        }

        @Override
        public String getMessage() {
            return message;
        }

        // Connection, network, unknown host and timeout errors
        public boolean isRetryable() {
            // For example, a SocketTimeoutException maps to 1006 and is retryable, while a parse
            // error (1001) or an I/O error (1008) is not.
            return code == 1002 || code == 1003 || code == 1007 || code == 1006;
        }
    }

    /**
     * Carries a server-side code and message in public fields; toApiException copies both fields.
     */
    public static class ServerException extends RuntimeException {
        public int code;
        public String message;
    }
}
