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
     * The key is the URL, plus the request body text for POST only, decoded with the body's
     * charset or UTF-8. For example, "/list" with body "page=2" gives "/listpage=2", so POSTs with
     * different bodies get separate keys.
     */
    public static String buildCacheKey(e0 request) {
        String url = request.k().toString();
        f0 body = request.a();

        Charset charset = StandardCharsets.UTF_8;
        StringBuilder key = new StringBuilder();
        key.append(url);

        if (request.h().equals("POST")) {
            a0 contentType = body.b();
            if (contentType != null) {
                charset = contentType.c(StandardCharsets.UTF_8);
            }
            Buffer buffer = new Buffer();
            try {
                // If writing the body fails, the trace is printed and the key keeps whatever text
                // reached the buffer.
                body.i(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            key.append(buffer.M0(charset));
            buffer.close();
        }
        return key.toString();
    }

    @Override
    public g0 intercept(z.a chain) throws IOException {
        e0 request = chain.S();
        // The request proceeds first and the same response is always returned; caching only reads
        // its body afterwards.
        g0 response = chain.a(request);
        // Only store responses of requests that carry a Cache-Control header without no-store
        if (NetworkUtils.isConnected(App.getInstance()) && request.d("Cache-Control") != null && !request.b().h()) {

            com.socks.library.KLog.d(String.format("发送请求\nmethod：%s\nurl：%s\nheaders: %s", request.h(), request.k(), request.f()));
            com.socks.library.KLog.d("cache: " + request.b());

            Charset charset = StandardCharsets.UTF_8;
            h0 responseBody = response.j();
            a0 contentType = responseBody.contentType();
            BufferedSource source = responseBody.source();
            source.r(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.E();
            if (contentType != null) {
                charset = contentType.c(StandardCharsets.UTF_8);
            }

            String cacheKey = buildCacheKey(request);
            // Decode a clone so the buffered body is left in place for whoever reads the response
            // next.
            String json = buffer.clone().M0(charset);
            // Empty bodies are never stored, so a cache entry always has content.
            if (!TextUtils.isEmpty(json)) {
                CacheStore.getInstance().put(cacheKey, json);
                com.socks.library.KLog.d("CacheManager", "put cache" + "-> key:" + cacheKey + "-> json:" + json);
            }
        }
        return response;
    }


}
