/*
 * Stores the text of network responses so they can be served again later. The interceptor first
 * lets the request go to the network. It caches only when the device is connected and the request
 * carries a Cache-Control header without no-store. It then reads the whole response body as text
 * and puts it in CacheStore under a key from buildCacheKey. buildCacheKey is public and static, so
 * other code can rebuild the same key to look up an entry.
 */
package app.cache.interceptor;

import android.text.TextUtils;

import app.util.NetworkUtils;

import cn.seltador.ease.app.App;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;

import okio.Buffer;
import okio.BufferedSource;

public class CacheInterceptor implements Interceptor {

    /**
     * The key is the URL, and for a POST the request body decoded as text is appended with no
     * separator. For example, a POST to .../list with the body page=2 gives ".../listpage=2". The
     * body is decoded with the content type's charset, or UTF-8 if there is none. If writing the
     * body fails, the error is printed and whatever was buffered is still used.
     */
    public static String buildCacheKey(Request request) {
        String url = request.url().toString();
        RequestBody body = request.body();

        Charset charset = StandardCharsets.UTF_8;
        StringBuilder key = new StringBuilder();
        key.append(url);

        if (request.method().equals("POST")) {
            MediaType contentType = body.contentType();
            if (contentType != null) {
                charset = contentType.charset(StandardCharsets.UTF_8);
            }
            Buffer buffer = new Buffer();
            try {
                body.writeTo(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            key.append(buffer.readString(charset));
            buffer.close();
        }
        return key.toString();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // The request goes out before any check, so the caching below always looks at the real
        // network response.
        Response response = chain.proceed(request);
        // Only store responses of requests that carry a Cache-Control header without no-store
        if (NetworkUtils.isConnected(App.getInstance()) && request.header("Cache-Control") != null && !request.cacheControl().noStore()) {

            com.socks.library.KLog.d(String.format("发送请求\nmethod：%s\nurl：%s\nheaders: %s", request.method(), request.url(), request.headers()));
            com.socks.library.KLog.d("cache: " + request.cacheControl());

            Charset charset = StandardCharsets.UTF_8;
            ResponseBody responseBody = response.body();
            MediaType contentType = responseBody.contentType();
            BufferedSource source = responseBody.source();
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            // This is the buffer that backs the response source, so reading it directly would use
            // up the body that the caller receives.
            Buffer buffer = source.getBuffer();
            if (contentType != null) {
                charset = contentType.charset(StandardCharsets.UTF_8);
            }

            String cacheKey = buildCacheKey(request);
            // Reading a clone leaves the original bytes in place for whoever consumes the response
            // next.
            String json = buffer.clone().readString(charset);
            // Only 2xx responses with non-empty text are stored; anything else is passed on
            // without being cached.
            if (response.isSuccessful() && !TextUtils.isEmpty(json)) {
                CacheStore.getInstance().put(cacheKey, json);
                com.socks.library.KLog.d("CacheManager", "put cache" + "-> key:" + cacheKey + "-> json:" + json);
            }
        }
        return response;
    }


}
