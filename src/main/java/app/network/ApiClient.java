/*
 * Wraps one Retrofit ApiService per host type around a shared, lazily built OkHttpClient, and
 * exposes each backend call as an RxJava Observable. Requests first pass a header interceptor that
 * adds client, device and auth headers and rewrites the cache policy. They then pass a cache
 * interceptor and a logging interceptor, which can also answer offline POSTs from CacheStore. Most
 * methods build a JSON or multipart body and call an ApiService method, often with a
 * getCacheControl value and the session uid. They then apply errorTransformer, subscribe on the io
 * scheduler and deliver on the Android main thread. The settings-based fetchers also parse a JSON
 * string payload into typed data on the io thread before that shared tail.
 */
package app.network;

import android.text.TextUtils;
import android.util.SparseArray;

import cn.seltador.ease.app.App;
import cn.seltador.ease.bean.AlarmBean;
import cn.seltador.ease.bean.AliPayBean;
import cn.seltador.ease.bean.DeviceVipInfo;
import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.bean.WxPayBean;
import cn.seltador.ease.domain.model.Activation;
import cn.seltador.ease.domain.model.Activity;
import cn.seltador.ease.domain.model.ActivityAdBean;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.AhaBean;
import cn.seltador.ease.domain.model.AlbumContent;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.Award;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.Contract;
import cn.seltador.ease.domain.model.CourseContent;
import cn.seltador.ease.domain.model.Dashboard;
import cn.seltador.ease.domain.model.EvaluationContent;
import cn.seltador.ease.domain.model.FamilyVipInfo;
import cn.seltador.ease.domain.model.FlowContent;
import cn.seltador.ease.domain.model.GiftCodeBean;
import cn.seltador.ease.domain.model.HotWord;
import cn.seltador.ease.domain.model.LeaveReason;
import cn.seltador.ease.domain.model.Master;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.Page;
import cn.seltador.ease.domain.model.PlaylistContent;
import cn.seltador.ease.domain.model.PlaylistDetail;
import cn.seltador.ease.domain.model.Questionnaire;
import cn.seltador.ease.domain.model.QuickEasyContent;
import cn.seltador.ease.domain.model.Reminder;
import cn.seltador.ease.domain.model.ReminderDialogBean;
import cn.seltador.ease.domain.model.ReportResp;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.SceneSimple;
import cn.seltador.ease.domain.model.SearchResp;
import cn.seltador.ease.domain.model.Share;
import cn.seltador.ease.domain.model.SharePopBean;
import cn.seltador.ease.domain.model.SubCourse;
import cn.seltador.ease.domain.model.Tally;
import cn.seltador.ease.domain.model.TipsBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.Tree;
import cn.seltador.ease.domain.model.UpgradeInfo;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VipDetail;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.storage.dao.Mood;
import cn.seltador.ease.storage.dao.PlayTrace;

import app.cache.interceptor.CacheInterceptor;
import app.cache.interceptor.CacheStore;
import app.config.ApiConfig;
import app.remote.api.ApiService;
import app.state.ActivationManager;
import app.state.RestrictManager;
import app.state.UserSession;
import app.util.DeviceInfo;
import app.util.NetworkUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Optional;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Retrofit;

/**
 * The unchecked warnings come from composing the raw errorTransformer into typed Observables. Each
 * public method relies on that unchecked conversion to keep its declared Response type.
 */
@SuppressWarnings("unchecked")
public class ApiClient {
  /**
   * Shared by every ApiClient whatever its host type, so all hosts use one connection pool, one
   * disk cache and one interceptor set. It is volatile because getHttpClient reads it outside the
   * lock in double-checked locking. Without volatile, another thread could see a reference to a
   * client whose construction is not yet visible.
   */
  public static volatile OkHttpClient httpClient;
  /**
   * Serializes an empty JSONObject, so this is the JSON body {}. It is created once and reused by
   * calls that need a body but send no fields, such as fetchTree.
   */
  public static RequestBody emptyBody = RequestBody.create(new JSONObject().toString(), MediaType.get("application/json"));
  /**
   * Holds one ApiClient per host type key, filled by getInstance. The SparseArray starts with
   * capacity 1 and grows as more types are requested. SparseArray is not thread-safe, and
   * getInstance only reads or writes it while holding the ApiClient.class lock.
   */
  public static final SparseArray<ApiClient> instances = new SparseArray<>(1);
  /**
   * One transformer instance is composed into every ApiService call in this class. It keeps no
   * fields of its own, because apply builds a fresh ResponseChecker and ErrorResumer each time, so
   * one instance can serve all streams at once.
   */
  public static final ErrorTransformer errorTransformer = new ErrorTransformer<>();
  /**
   * Registered both as a network interceptor and as the first application interceptor, so a
   * request that reaches the network passes through it twice. The first pass runs before OkHttp's
   * cache decides anything. The second runs on the network leg, and its response edits are what
   * the HTTP cache stores.
   */
  public final Interceptor headerInterceptor = new Interceptor() {
    @Override public okhttp3.Response intercept(Chain chain) throws IOException {
      // Each header() call replaces any value already present under that name, so the second pass
      // through this interceptor does not duplicate headers. The device id is the Android ID, and
      // X-EASE-TAGS carries RestrictManager's restriction tag at the moment of the request.
      Request.Builder newBuilder = chain.request().newBuilder();
      newBuilder.header("Ease-Client-Type", "Android");
      newBuilder.header("Ease-Version", "4.8.8");
      newBuilder.header("Ease-Android-Channel", "vivo");
      newBuilder.header("device-id", DeviceInfo.getAndroidId(App.getInstance()));
      newBuilder.header("X-EASE-TAGS", RestrictManager.getInstance().getRestrictTag());
      Request request = newBuilder.build();

      // hasProfile is tested first, so the profile value is read only when a profile exists. The
      // token header is added only when that token is non-empty, so requests made while logged out
      // simply go without it.
      if (UserSession.getInstance().hasProfile() && !TextUtils.isEmpty(UserSession.getInstance().getProfile().getValue().token)) {
        newBuilder = request.newBuilder();
        newBuilder.header("kxkq-auth-token", UserSession.getInstance().getProfile().getValue().token);
        request = newBuilder.build();
      }

      // The OAID value may not be set yet. TextUtils.isEmpty treats null and an empty string
      // alike, so device-no is sent only once a non-empty value exists.
      String oaid = ActivationManager.getInstance().getOaidLive().getValue();
      if (!TextUtils.isEmpty(oaid)) {
        newBuilder = request.newBuilder();
        newBuilder.header("device-no", oaid);
        request = newBuilder.build();
      }
      // Connectivity is checked before the request goes down the chain. A request made offline is
      // switched to the CacheControl.FORCE_CACHE policy and noted in the log.
      if (!NetworkUtils.isConnected(App.getInstance())) {
        newBuilder = request.newBuilder();
        newBuilder.cacheControl(CacheControl.FORCE_CACHE);
        request = newBuilder.build();
        com.socks.library.KLog.e("no network");
      }
      // With FORCE_CACHE, OkHttp answers from the disk cache or, if it has nothing usable, returns
      // a 504 without touching the network.
      okhttp3.Response response = chain.proceed(request);
      okhttp3.Response.Builder builder;
      if (NetworkUtils.isConnected(App.getInstance())) {
        String cacheControl = request.cacheControl().toString();
        builder = response.newBuilder();
        builder.header("Cache-Control", cacheControl);
        builder.removeHeader("Pragma");
        return builder.build();
      } else {
        builder = response.newBuilder();
        builder.header("Cache-Control", "public, only-if-cached,172800");
        builder.removeHeader("Pragma");
        return builder.build();
      }
    }
  };
  /**
   * Logs each request and response, and for offline POSTs it can cut the chain short with a
   * response rebuilt from CacheStore. It is the last application interceptor, so it sees the
   * headers headerInterceptor set, and it logs the response that comes back through OkHttp's cache
   * layer.
   */
  public final Interceptor loggingInterceptor = new Interceptor() {
    @Override public okhttp3.Response intercept(Chain chain) throws IOException {
      com.socks.library.KLog.e("start network");
      Request request = chain.request();
      RequestBody requestBody = request.body();
      // Writing the body into a Buffer reads it fully into memory just to produce log text, file
      // bodies such as feedback images included. The RequestBody is written again when the request
      // proceeds. charset(UTF_8) returns the declared charset, or UTF-8 when the content type
      // names none.
      String requestBodyStr = null;
      if (requestBody != null) {
        Buffer buffer = new Buffer();
        requestBody.writeTo(buffer);
        Charset charset = StandardCharsets.UTF_8;
        MediaType contentType = requestBody.contentType();
        if (contentType != null) {
          charset = contentType.charset(charset);
        }
        requestBodyStr = buffer.readString(charset);
      }
      // the auth token must not end up in the log
      String headers = request.headers().toString().replaceAll("(?m)^(kxkq-auth-token:).*$", "$1 ***");
      // By this point the headers text has the token masked. With (?m) each header line is matched
      // on its own, so a line such as kxkq-auth-token: abc becomes kxkq-auth-token: *** and other
      // lines stay as they were. A request with no body prints null in the body slot.
      String sb = String.format("发送请求\n" + "method：%s\n" + "url：%s\n" + "headers: %s" + "body：%s", request.method(), request.url(), headers, requestBodyStr);
      com.socks.library.KLog.d(sb);
      // Stays null unless a cached substitute is built below; a null response tells the code after
      // the POST branch to go on to the network.
      okhttp3.Response response = null;
      if (request.method().equals("POST")) {
        // The HTTP cache does not store POST responses, so offline POSTs are served from
        // CacheStore. This happens only when the device is offline and request.cacheControl().onlyIfCached()
        // holds.
        if (!NetworkUtils.isConnected(App.getInstance()) && request.cacheControl().onlyIfCached()) {
          // The key comes from CacheInterceptor.buildCacheKey, so this lookup finds entries stored
          // under that same key scheme for this request.
          String responseString = CacheStore.getInstance().get(CacheInterceptor.buildCacheKey(request));
          com.socks.library.KLog.e("no response body but got cache: " + responseString);
          if (!TextUtils.isEmpty(responseString)) {//custom constructed response.
            // The substitute is a bare 200 with an empty message and HTTP/1.0. It must carry the
            // request, protocol, code and message, or Response.Builder.build rejects it. Its JSON
            // body comes from the cached string, so Retrofit's Jackson converter parses it like a
            // server reply.
            okhttp3.Response.Builder builder = new okhttp3.Response.Builder();
            builder.code(200);
            builder.message("");
            builder.request(chain.request());
            builder.protocol(Protocol.HTTP_1_0);
            builder.body(ResponseBody.create(MediaType.get("application/json"), responseString.getBytes()));
            builder.addHeader("content-type", "application/json");
            response = builder.build();
          }
        }
      }
      // This branch runs when the device is online, for non-POST methods, and when CacheStore had
      // no entry. An offline request that gets here still carries FORCE_CACHE and so is answered
      // from the disk cache or with a 504.
      if (response == null) {
        response = chain.proceed(request);
      }
      ResponseBody responseBody = response.body();
      // contentLength is -1 when the length is unknown, as with chunked replies. Only an explicit
      // 0 skips the body log below, so -1 still logs.
      long contentLength = responseBody.contentLength();
      BufferedSource source = responseBody.source();
      // request(Long.MAX_VALUE) pulls the whole body into the source's buffer, so the complete
      // payload sits in memory before it is logged.
      source.request(Long.MAX_VALUE);
      Buffer buffer = source.getBuffer();
      Charset charset = StandardCharsets.UTF_8;
      MediaType contentType = responseBody.contentType();
      // If the content type names a charset this runtime cannot load, charset throws
      // UnsupportedCharsetException. The response is then returned with its body unlogged but
      // unread.
      if (contentType != null) {
        try {
          charset = contentType.charset(charset);
        } catch (UnsupportedCharsetException e) {
          com.socks.library.KLog.e("");
          com.socks.library.KLog.e("Couldn't decode the response body; charset is likely malformed.");
          return response;
        }
      }
      if (contentLength != 0) {
        com.socks.library.KLog.v("--------------------------------------------开始打印返回数据----------------------------------------------------");
        // clone() copies the buffered bytes, so reading the copy leaves the original buffer whole
        // for Retrofit's converter. Reading buffer directly would hand the caller an empty body.
        com.socks.library.KLog.json(buffer.clone().readString(charset));
        com.socks.library.KLog.v("--------------------------------------------结束打印返回数据----------------------------------------------------");
      }
      return response;
    }
  };
  /**
   * OkHttp runs it between headerInterceptor and loggingInterceptor, because application
   * interceptors execute in the order they are added.
   */
  public final Interceptor offlineCacheInterceptor = new CacheInterceptor();
  /**
   * The Retrofit proxy that every fetch method calls through. Only ApiClient(int) assigns it.
   */
  public ApiService service;

  /**
   * Leaves service null; only the int constructor creates a Retrofit service.
   */
  public ApiClient() {
  }

  /**
   * Returns the client for a host type, creating and storing it on first use. The method is
   * synchronized on ApiClient.class, and the inner block takes that same lock again. So when
   * several first calls arrive at once, exactly one instance per type is created, and later
   * callers get the stored one.
   */
  public static synchronized ApiClient getInstance(int type) {
    ApiClient client = instances.get(type);
    if (client == null) {
      synchronized (ApiClient.class) {
        client = instances.get(type);
        if (client == null) {
          instances.put(type, (client = new ApiClient(type)));
          // Logs the new instance with the calling thread's name and a stack trace, which shows
          // where each host's client was first created.
          com.socks.library.KLog.d("newRetrofit : " + client + " thread " + Thread.currentThread().getName());
          com.socks.library.KLog.trace();
        }
      }
    }
    return client;
  }

  /**
   * Lazily builds the single OkHttpClient shared by all instances, using double-checked locking on
   * ApiClient.class. The interceptors it registers are the instance fields of whichever ApiClient
   * gets here first. Later instances reuse that client, so their own interceptor fields are never
   * attached to it.
   */
  public OkHttpClient getHttpClient() {
    if (httpClient == null) {
      synchronized (ApiClient.class) {
        if (httpClient == null) {
          // Sets up the disk cache in HttpCache under the app cache directory, capped at 104857600
          // bytes (100 × 1024 × 1024, or 100 MiB). OkHttp evicts older entries once the cache
          // grows past that.
          Cache cache = new Cache(new File(App.getInstance().getCacheDir(), "HttpCache"), 104857600L);
          OkHttpClient.Builder builder = new OkHttpClient.Builder();
          builder.cache(cache);
          // Application interceptors run in insertion order before OkHttp's cache: header, offline
          // cache, then logging. The network interceptor, the same headerInterceptor, runs after
          // the cache and only when a request actually goes to the network.
          builder.addNetworkInterceptor(headerInterceptor);
          builder.addInterceptor(headerInterceptor);
          builder.addInterceptor(offlineCacheInterceptor);
          builder.addInterceptor(loggingInterceptor);
          // Lets OkHttp silently retry requests after connection failures that it treats as
          // recoverable.
          builder.retryOnConnectionFailure(true);
          // Reads and writes may each stall for up to 120 seconds, which leaves room for slow
          // uploads such as feedback images. Opening a connection is limited to 30 seconds.
          TimeUnit unit = TimeUnit.SECONDS;
          builder.readTimeout(120L, unit);
          builder.writeTimeout(120L, unit);
          builder.connectTimeout(30L, unit);
          httpClient = builder.build();
        }
      }
    }
    return httpClient;
  }

  /**
   * Field initializers run before this body, so the interceptor fields already exist when
   * getHttpClient may use them to build the shared client. Retrofit gets the base URL from
   * ApiConfig.getHost(type), Jackson to convert bodies, and the RxJava2 adapter so ApiService
   * methods can return Observables.
   */
  public ApiClient(int type) {
    Retrofit retrofit = new Retrofit.Builder()
      .baseUrl(ApiConfig.getHost(type))
      .client(getHttpClient())
      .addConverterFactory(retrofit2.converter.jackson.JacksonConverterFactory.create())
      .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
      .build();
    service = retrofit.create(ApiService.class);
  }

  /**
   * In ASMR mode the group easeGroup is swapped for easeAsmrGroup before the call. For example,
   * easeGroup with isAsmr true requests easeAsmrGroup, while any other group, or any group when
   * isAsmr is false, passes unchanged. All flags are forwarded as given.
   */
  public Observable<Response<List<NodeBean>>> fetchNodesByGroup(String group, boolean cacheFirst, boolean randomPage, boolean randomOffset, boolean exclusiveOff, boolean withBig5, boolean assetCache) {
    if (RestrictManager.getInstance().isAsmr() && "easeGroup".equals(group)) {
      group = "easeAsmrGroup";
    }
    // This tail is the same in the methods below. compose(errorTransformer) comes before
    // subscribeOn, so the 505 check and error mapping run on the io thread. Subscribers receive
    // items and errors on the Android main thread, and disposal happens on io.
    return service.getMediaGroup(group, cacheFirst, randomPage, randomOffset, exclusiveOff, withBig5, assetCache, getCacheControl(), UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Returns the same node-list type as fetchNodesByGroup but calls getReplaceGroupConfig, which
   * also takes a tag. No ASMR group remapping happens here.
   */
  public Observable<Response<List<NodeBean>>> fetchNodesByTag(String group, String tag, boolean cacheFirst, boolean randomPage, boolean randomOffset, boolean exclusiveOff) {
    return service.getReplaceGroupConfig(group, tag, cacheFirst, randomPage, randomOffset, exclusiveOff, getCacheControl(), UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Sends only the group and the withBig5 flag, plus the cache policy and uid, to
   * getForYouSleepBetterGroup.
   */
  public Observable<Response<List<NodeBean>>> fetchNodesPage(String group, boolean withBig5) {
    return service.getForYouSleepBetterGroup(group, withBig5, getCacheControl(), UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Takes the same inputs as fetchNodesPage but calls getStoryAndMeditationGroup.
   */
  public Observable<Response<List<NodeBean>>> fetchNodesWithTags(String group, boolean withBig5) {
    return service.getStoryAndMeditationGroup(group, withBig5, getCacheControl(), UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getRandomGroupConfig with all four option flags fixed at false, so only group and tag
   * vary between calls.
   */
  public Observable<Response<List<NodeBean>>> fetchNodesWithOptions(String group, String tag, boolean withBig5) {
    return service.getRandomGroupConfig(group, tag, false, false, false, false, getCacheControl(), UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Forwards an index string and the preload and fisher flags to getAbVersionGroup, along with
   * cache policy and uid.
   */
  public Observable<Response<List<NodeBean>>> fetchNodesByParams(String group, String index, boolean preload, boolean fisher) {
    return service.getAbVersionGroup(group, index, preload, fisher, getCacheControl(), UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * The simplest node-list fetch: just the group, the cache policy and the uid.
   */
  public Observable<Response<List<NodeBean>>> fetchFirstNodes(String group) {
    return service.getRandomGroup(group, getCacheControl(), UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Reports code as an event. The raw Response carries only status fields such as code and msg.
   */
  public Observable<Response> fetchAction(String code) {
    return service.sendTikTokEvent(code)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Same shape as fetchAction, but posts code to sendThirdPartyAdEvent.
   */
  public Observable<Response> submitCode(String code) {
    return service.sendThirdPartyAdEvent(code)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());

  }

  public Observable<Response<String>> submitFeedback(String content, String contact, List<String> paths) {
    List<MultipartBody.Part> parts = new ArrayList<>(paths.size());
    for (String path : paths) {
      File file = new File(path);
      RequestBody requestFile = RequestBody.create(MediaType.get("image/*"), file);
      MultipartBody.Part body = MultipartBody.Part.createFormData("feedBackPics", file.getName(), requestFile);
      parts.add(body);
    }
    // An empty path list selects the plain submitFeedback endpoint; otherwise
    // submitFeedbackWithImages receives the parts. Both calls take contact before content.
    if (parts.isEmpty()) {
      return service.submitFeedback(contact, content)
        .compose(errorTransformer)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .unsubscribeOn(Schedulers.io());
    } else {
      return service.submitFeedbackWithImages(contact, content, parts)
        .compose(errorTransformer)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .unsubscribeOn(Schedulers.io());
    }
  }

  /**
   * Posts a body whose clockInTime is date, rendered as text by the JSON library since LocalDate
   * is not a native JSON type, to deleteClockIn.
   */
  public Observable<Response> clockIn(LocalDate date) {
    JSONObject data = new JSONObject();
    try {
      data.put("clockInTime", date);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.deleteClockIn(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Sends the A/B test index to getVipDetailAbTest with no cache policy argument of its own.
   */
  public Observable<Response<VipDetail>> fetchVipDetail(String abTestIndex) {
    return service.getVipDetailAbTest(abTestIndex)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Reads a server setting whose data is a JSON array held as a string and turns it into a
   * List<String>. For example, data ["a","b"] becomes a two-element list. observeOn(io) comes
   * before map, so parsing runs on the io thread.
   */
  public Observable<Response<List<String>>> fetchStringListByName(String cfgName) {
    return service.getServerSetting(cfgName, getCacheControl())
      .subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())
      .map(new Function<Response<String>, Response<List<String>>>() {
        // map sits before compose(errorTransformer). A Jackson parse exception therefore reaches
        // ErrorResumer and is converted like a network failure.
        @Override public Response<List<String>> apply(Response<String> stringResponse) throws Exception {
          // The new Response copies msg, innerCode and code. data is filled only when the setting
          // call succeeded, so a failed response never has its error payload parsed.
          Response<List<String>> newResponse = new Response<>();
          newResponse.msg = stringResponse.msg;
          newResponse.innerCode = stringResponse.innerCode;
          newResponse.code = stringResponse.code;
          if (stringResponse.isSuccess()) {
            // A fresh ObjectMapper is built per emission. readValue throws when the string is not
            // a JSON array of strings, and that error fails the stream.
            ObjectMapper gson = new ObjectMapper();
            newResponse.data = gson.readValue(stringResponse.data, new TypeReference<List<String>>() {
            });
          }
          return newResponse;
        }
      })
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  public Observable<Response<List<Master>>> fetchMasters() {
    return service.getMasterList(getCacheControl(), UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Starts evaluation id through initEvaluation; no body or cache policy is sent.
   */
  public Observable<Response<EvaluationContent.EvaluationInit>> fetchEvaluationInit(long id) {
    return service.initEvaluation(id)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes resultId to finishEvaluation and returns its FinishResult.
   */
  public Observable<Response<EvaluationContent.FinishResult>> fetchEvaluationResult(long resultId) {
    return service.finishEvaluation(resultId)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Fetches a string value by key through getShareExchangeCodeUrl.
   */
  public Observable<Response<String>> fetchStringValue(String key) {
    return service.getShareExchangeCodeUrl(key)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Applies the same parsing as fetchStringListByName to the setting called name, so for the same
   * key the two methods produce the same stream.
   */
  public Observable<Response<List<String>>> fetchStringList(String name) {
    return service.getServerSetting(name, getCacheControl())
      .subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())
      .map(new Function<Response<String>, Response<List<String>>>() {
        @Override public Response<List<String>> apply(Response<String> stringResponse) throws Exception {
          Response<List<String>> newResponse = new Response<>();
          newResponse.msg = stringResponse.msg;
          newResponse.innerCode = stringResponse.innerCode;
          newResponse.code = stringResponse.code;
          if (stringResponse.isSuccess()) {
            ObjectMapper gson = new ObjectMapper();
            newResponse.data = gson.readValue(stringResponse.data, new TypeReference<List<String>>() {
            });
          }
          return newResponse;
        }
      })
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getWeeklyReport with the cache policy and uid.
   */
  public Observable<Response<ReportResp>> fetchReport() {
    return service.getWeeklyReport(getCacheControl(), UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * isPlaylist picks the endpoint. true calls getMediaShare with the cache policy; false calls
   * getMediaShareInfo without one. Both receive sessionId, activityId and uid.
   */
  public Observable<Response<AhaBean>> fetchAha(long sessionId, long activityId, boolean isPlaylist) {
    if (isPlaylist) {
      return service.getMediaShare(sessionId, activityId, getCacheControl(), UserSession.getInstance().getUid())
        .compose(errorTransformer)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .unsubscribeOn(Schedulers.io());
    } else {
      return service.getMediaShareInfo(sessionId, activityId, UserSession.getInstance().getUid())
        .compose(errorTransformer)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .unsubscribeOn(Schedulers.io());
    }

  }

  /**
   * Builds a body such as {"q":"rain","excludeHotWord":false,"own":true}. A null query removes the
   * q key instead of sending null, because JSONObject.put with a null value drops the mapping.
   */
  public Observable<Response<SearchResp>> search(String query, boolean excludeHotWord, boolean own) {
    JSONObject data = new JSONObject();
    try {
      data.put("q", query);
      data.put("excludeHotWord", excludeHotWord);
      data.put("own", own);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.search(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Serializes an ActivityReq that wraps locations with Jackson. If serialization fails, the body
   * falls back to the literal [] rather than the usual object, and the call still proceeds with
   * the uid.
   */
  public Observable<Response<ActivityAdBean>> fetchActivityAds(List<String> locations) {
    ObjectMapper mapper = new ObjectMapper();
    String body = null;
    try {
      body = mapper.writeValueAsString(new ActivityAdBean.ActivityReq(locations));
    } catch (JsonProcessingException e) {
      e.printStackTrace();
    }
    RequestBody requestBody = RequestBody.create(body == null ? "[]" : body, MediaType.get("application/json"));
    return service.getVipAdV2(requestBody, UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes flag and the uid to getMonthlyVipAd.
   */
  public Observable<Response<VipAdBean>> fetchVipAd(String flag) {
    return service.getMonthlyVipAd(flag, UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Like fetchVipDetail but without an A/B index.
   */
  public Observable<Response<VipDetail>> fetchVipDetailInfo() {
    return service.getVipDetail()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Parses the setting into VipDetail.Privilege objects instead of strings. An element that
   * Jackson cannot bind to that class throws, and errorTransformer turns that into the stream's
   * error.
   */
  public Observable<Response<List<VipDetail.Privilege>>> fetchPrivileges(String cfgName) {
    return service.getServerSetting(cfgName, getCacheControl())
      .subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())
      .map(new Function<Response<String>, Response<List<VipDetail.Privilege>>>() {
        @Override public Response<List<VipDetail.Privilege>> apply(Response<String> stringResponse) throws Exception {
          Response<List<VipDetail.Privilege>> newResponse = new Response<>();
          newResponse.msg = stringResponse.msg;
          newResponse.innerCode = stringResponse.innerCode;
          newResponse.code = stringResponse.code;
          if (stringResponse.isSuccess()) {
            ObjectMapper gson = new ObjectMapper();
            newResponse.data = gson.readValue(stringResponse.data, new TypeReference<List<VipDetail.Privilege>>() {
            });
          }
          return newResponse;
        }
      })
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * The boxed arguments let fields be left out: a null playedTo or sessionId is not put at all.
   * For example, playedTo 30000 with sessionId null sends {"playedTo":30000}, and both null sends
   * {}. The body is posted to uploadDeviceLog.
   */
  public Observable<Response<Long>> reportPlayProgress(Long playedTo, Long sessionId) {
    JSONObject data = new JSONObject();
    try {
      if (playedTo != null) data.put("playedTo", playedTo);
      if (sessionId != null) data.put("sessionId", sessionId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.uploadDeviceLog(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Posts id and mediaId to addMediaToPlaylist and returns the PlaylistContent the server sends
   * back.
   */
  public Observable<Response<PlaylistContent>> fetchPlaylist(long id, long medId) {
    JSONObject data = new JSONObject();
    try {
      data.put("id", id);
      data.put("mediaId", medId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.addMediaToPlaylist(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes id to deleteContract; the Boolean is whatever the server reports.
   */
  public Observable<Response<Boolean>> checkStatus(long id) {
    return service.deleteContract(id)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes activityId to doPrePlayPop and returns its SharePopBean.
   */
  public Observable<Response<SharePopBean>> fetchSharePop(long activityId) {
    return service.doPrePlayPop(activityId)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Returns the Boolean from isClockedIn, taking no arguments.
   */
  public Observable<Response<Boolean>> fetchBooleanFlag() {
    return service.isClockedIn()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Returns the Boolean from isShareLottery, taking no arguments.
   */
  public Observable<Response<Boolean>> fetchBoolFlag() {
    return service.isShareLottery()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());

  }

  /**
   * The body holds only mediaGroupId, sent under the key mediaId.
   */
  public Observable<Response<VoiceContent>> fetchVoice(long mediaGroupId, Long sessionId, String forVipSource) {
    JSONObject data = new JSONObject();
    try {
      data.put("mediaId", mediaGroupId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.getVoiceMediaDetail(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Sends the same body as fetchVoice, but through getVoiceMediaDetailWithCache together with the
   * getCacheControl value.
   */
  public Observable<Response<VoiceContent>> fetchVoiceAlt(long mediaGroupId, Long sessionId, String forVipSource) {
    JSONObject data = new JSONObject();
    try {
      data.put("mediaId", mediaGroupId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.getVoiceMediaDetailWithCache(body, getCacheControl())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Requests prepay data for activationId and returns it as a WxPayBean.
   */
  public Observable<Response<WxPayBean>> fetchWxPay(long activationId) {
    return service.prepayWeChat(activationId)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Pages the content of nodeId with all five option flags false. sortByDate and seed pass
   * through, and page and size select the slice.
   */
  public Observable<Response<Page<ContentBean>>> fetchPagedContent(String nodeId, boolean sortByDate, long seed, int page, int size) {
    return service.getMediaPage(nodeId, false, false, false, false, false, sortByDate, seed, getCacheControl(), page, size, UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Same endpoint as fetchPagedContent, with every option flag supplied by the caller.
   */
  public Observable<Response<Page<ContentBean>>> fetchPagedContentFull(String group, boolean notLimit, boolean randomPage, boolean nonHomePage, boolean withBigFive, boolean assetsCache, boolean sortByDate, long seed, int page, int size) {
    return service.getMediaPage(group, notLimit, randomPage, nonHomePage, withBigFive, assetsCache, sortByDate, seed, getCacheControl(), page, size, UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Fetches the user's playlists with no body or cache policy.
   */
  public Observable<Response<List<PlaylistContent>>> fetchPlaylists() {
    return service.getPlaylists()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * The body holds only mediaId. Unlike fetchAlbumCached, no cache policy is sent.
   */
  public Observable<Response<AlbumContent>> fetchAlbum(long mediaId, String source) {
    JSONObject data = new JSONObject();
    try {
      data.put("mediaId", mediaId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.getAlbumMediaDetailPlain(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getFreeCardActivity with no arguments.
   */
  public Observable<Response<Activity>> fetchActivity() {
    return service.getFreeCardActivity()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Returns getLatestPlaylist's result as a list of VoiceContent.
   */
  public Observable<Response<List<VoiceContent>>> fetchVoiceList() {
    return service.getLatestPlaylist()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Same body as fetchAlbum, sent to getAlbumMediaDetail with the getCacheControl value, so
   * offline it asks only for cached data.
   */
  public Observable<Response<AlbumContent>> fetchAlbumCached(long mediaId, String source) {
    JSONObject data = new JSONObject();
    try {
      data.put("mediaId", mediaId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.getAlbumMediaDetail(body, getCacheControl())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Like fetchActivity, but calls getFreeCardActivityAlt.
   */
  public Observable<Response<Activity>> fetchCurrentActivity() {
    return service.getFreeCardActivityAlt()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * tag is always sent, and content is added only when non-empty. For example, tag sleep with
   * content null sends {"tag":"sleep"}. The body is posted to createLog.
   */
  public Observable<Response<AlbumContent>> fetchAlbumByTag(String tag, String content) {
    JSONObject data = new JSONObject();
    try {
      data.put("tag", tag);
      if (!TextUtils.isEmpty(content)) {
        data.put("content", content);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.createLog(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Creates an order for activationId through createAliPayOrder and returns the AliPayBean.
   */
  public Observable<Response<AliPayBean>> fetchAliPay(long activationId) {
    return service.createAliPayOrder(activationId)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getManualRecommend with the cache policy and uid.
   */
  public Observable<Response<List<ContentBean>>> fetchRecommendContents() {
    return service.getManualRecommend(getCacheControl(), UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes account and code to loginByPhone; the UserProfile comes back on the main thread.
   */
  public Observable<Response<UserProfile>> login(String account, String code) {
    return service.loginByPhone(account, code)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getArticleList with no cache policy.
   */
  public Observable<Response<List<ArticleContent>>> fetchArticles() {
    return service.getArticleList()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes code, the cache policy and the uid to getNewestAbByCode.
   */
  public Observable<Response<List<ContentBean>>> fetchContentsByCode(String code) {
    return service.getNewestAbByCode(code, getCacheControl(), UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes token to loginByWeChat and returns the resulting UserProfile.
   */
  public Observable<Response<UserProfile>> loginWithToken(String token) {
    return service.loginByWeChat(token)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Fetches one article by id.
   */
  public Observable<Response<ArticleContent>> fetchArticle(long id) {
    return service.getArticleDetail(id)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes id and the uid to getFlow.
   */
  public Observable<Response<FlowContent>> fetchFlow(long id) {
    return service.getFlow(id, UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls the same loginByWeChat endpoint as loginWithToken, with code as its argument.
   */
  public Observable<Response<UserProfile>> loginWithAuthCode(String code, String state) {
    return service.loginByWeChat(code)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes code to tryClaimAward and returns the Award.
   */
  public Observable<Response<Award>> receiveAward(String code) {
    return service.tryClaimAward(code)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * The body holds only mediaId and is posted to getRecommendedMedia.
   */
  public Observable<Response<VoiceContent>> fetchVoiceByMedia(long groupId, String source, long mediaId) {
    JSONObject data = new JSONObject();
    try {
      data.put("mediaId", mediaId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.getRecommendedMedia(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Posts token and carrier in one JSON body to loginByFastPhone.
   */
  public Observable<Response<UserProfile>> loginWithOneKey(String token, String carrier) {
    JSONObject data = new JSONObject();
    try {
      data.put("token", token);
      data.put("carrier", carrier);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.loginByFastPhone(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getAwardList with no arguments.
   */
  public Observable<Response<List<Award>>> fetchAwards() {
    return service.getAwardList()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * freemium and mediaId are always sent. excludeCode bestNextNoise is added only when
   * RestrictManager reports isBestNextNoise at call time.
   */
  public Observable<Response<VoiceContent>> fetchNextNoise(long groupId, String source, boolean freemium, long mediaId) {
    JSONObject data = new JSONObject();
    try {
      data.put("freemium", freemium);
      data.put("mediaId", mediaId);
      if (RestrictManager.getInstance().isBestNextNoise()) {
        data.put("excludeCode", "bestNextNoise");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.getNextPlay(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Sends a single editType/editValue pair. The checks run nickName, then sex, then birthday, and
   * each later non-null argument overwrites both keys. So passing nickName and birthday sends only
   * the birthday edit, and passing all three null sends {}.
   */
  public Observable<Response> updateProfile(String nickName, String sex, String birthday) {
    JSONObject data = new JSONObject();
    try {
      if (nickName != null) {
        data.put("editType", "nick_name");
        data.put("editValue", nickName);
      }
      if (sex != null) {
        data.put("editType", "sex");
        data.put("editValue", sex);
      }
      if (birthday != null) {
        data.put("editType", "birthday");
        data.put("editValue", birthday);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.editMyInfo(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Puts code in the body and sends it with the cache policy and uid to getBannerList.
   */
  public Observable<Response<List<AdBean>>> fetchAds(String code) {
    JSONObject data = new JSONObject();
    try {
      data.put("code", code);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.getBannerList(body, getCacheControl(), UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Posts type, q and mediaId to createLog, the same endpoint fetchAlbumByTag uses.
   */
  public Observable<Response<AlbumContent>> fetchAlbumByQuery(String query, long mediaId, String type) {
    JSONObject data = new JSONObject();
    try {
      data.put("type", type);
      data.put("q", query);
      data.put("mediaId", mediaId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.createLog(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls callBackBirthdayAward and returns its Boolean.
   */
  public Observable<Response<Boolean>> fetchSwitch() {
    return service.callBackBirthdayAward()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes id to deletePlaylist and returns only the status Response.
   */
  public Observable<Response> deletePlaylist(long id) {
    return service.deletePlaylist(id)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Posts flowId and scenesId to receiveSceneReward.
   */
  public Observable<Response> saveFlowScene(long flowId, long scenesId) {
    JSONObject data = new JSONObject();
    try {
      data.put("flowId", flowId);
      data.put("scenesId", scenesId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.receiveSceneReward(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes the uid to getBirthdayAwardInfo and returns its Boolean.
   */
  public Observable<Response<Boolean>> fetchUserSwitch() {
    return service.getBirthdayAwardInfo(UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes id to claimFreeCard.
   */
  public Observable<Response> deleteHistory(long id) {
    return service.claimFreeCard(id)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes event to logoutPush.
   */
  public Observable<Response> reportEvent(String event) {
    return service.logoutPush(event)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Returns the Cache-Control value handed to ApiService calls. Online it is max-age=60, so
   * responses stay fresh for 60 seconds. Offline it is only-if-cached with max-stale=172800, which
   * accepts entries up to 172800 seconds (2 × 24 × 3600, two days) past expiry. Connectivity is
   * sampled when the Observable is built, not when it is subscribed.
   */
  public String getCacheControl() {
    return NetworkUtils.isConnected(App.getInstance()) ? "max-age=60" : "only-if-cached, max-stale=172800";
  }

  /**
   * Fetches the detail of playlist id.
   */
  public Observable<Response<PlaylistDetail>> fetchPlaylistDetail(long id) {
    return service.getPlaylistDetail(id)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Serializes payload with Jackson, then parses that text back into a JSONObject, so payload
   * nests as an object rather than a quoted string. pushTime is rendered as text by the JSON
   * library.
   */
  public Observable<Response> setAlarm(LocalTime pushTime, AlarmBean.AlarmPayload payload, String type) {
    ObjectMapper mapper = new ObjectMapper();
    String payloadJson = null;
    try {
      payloadJson = mapper.writeValueAsString(payload);
    } catch (JsonProcessingException e) {
      e.printStackTrace();
    }
    JSONObject data = new JSONObject();
    try {
      // A null payload serializes to the text null, which JSONObject rejects. The resulting
      // JSONException skips pushTime and type as well, so the body goes out as {}. A failed
      // Jackson serialization instead yields an empty payload object.
      data.put("payload", !TextUtils.isEmpty(payloadJson) ? new JSONObject(payloadJson) : new JSONObject());
      data.put("pushTime", pushTime);
      data.put("type", type);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.pushMessage(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Posts beginTime and endTime to getClockInDetail; a null bound is left out of the body.
   */
  public Observable<Response<List<Mood>>> fetchMoods(LocalDate beginTime, LocalDate endTime) {
    JSONObject data = new JSONObject();
    try {
      data.put("beginTime", beginTime);
      data.put("endTime", endTime);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.getClockInDetail(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes mediaId to canPrePlayPop and returns its Boolean.
   */
  public Observable<Response<Boolean>> checkMediaUnlocked(long mediaId) {
    return service.canPrePlayPop(mediaId)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * A null cfgName falls back to the key scenes.id.list.preload. The setting's JSON array is
   * parsed into integers, so data [3,7] becomes a list of 3 and 7.
   */
  public Observable<Response<List<Integer>>> fetchPreloadSceneIds(String cfgName) {
    return service.getServerSetting(Optional.ofNullable(cfgName).orElse("scenes.id.list.preload"), getCacheControl())
      .subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())
      .map(new Function<Response<String>, Response<List<Integer>>>() {
        @Override public Response<List<Integer>> apply(Response<String> stringResponse) throws Exception {
          Response<List<Integer>> newResponse = new Response<>();
          newResponse.msg = stringResponse.msg;
          newResponse.innerCode = stringResponse.innerCode;
          newResponse.code = stringResponse.code;
          if (stringResponse.isSuccess()) {
            ObjectMapper mapper = new ObjectMapper();
            newResponse.data = mapper.readValue(stringResponse.data, new TypeReference<List<Integer>>() {
            });
          }
          return newResponse;
        }
      })
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Same endpoint and fields as search, plus mediaType SINGLE.
   */
  public Observable<Response<SearchResp>> searchSingle(String query, boolean excludeHotWord, boolean own) {
    JSONObject data = new JSONObject();
    try {
      data.put("mediaType", "SINGLE");
      data.put("q", query);
      data.put("excludeHotWord", excludeHotWord);
      data.put("own", own);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.search(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getContractDetail with no arguments.
   */
  public Observable<Response<Contract>> fetchContract() {
    return service.getContractDetail()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes id, the cache policy and the uid to getQuickEasyContent.
   */
  public Observable<Response<QuickEasyContent>> fetchQuickEasy(long id, String source) {
    return service.getQuickEasyContent(id, getCacheControl(), UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes id to getMediaShareUrl and returns the Share.
   */
  public Observable<Response<Share>> fetchShare(long id) {
    return service.getMediaShareUrl(id)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Fetches the detail of course id.
   */
  public Observable<Response<CourseContent.CourseDetail>> fetchCourseDetail(long id) {
    return service.getCourseDetail(id)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * withCache picks the endpoint. true calls getQuickEasyTipWithCache with the cache policy; false
   * calls getQuickEasyTip without one. Both pass the uid.
   */
  public Observable<Response<TipsBean>> fetchTips(long id, boolean withCache) {
    if (withCache) {
      return service.getQuickEasyTipWithCache(id, getCacheControl(), UserSession.getInstance().getUid())
        .compose(errorTransformer)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .unsubscribeOn(Schedulers.io());
    }
    return service.getQuickEasyTip(id, UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes channel to bindDeviceToken.
   */
  public Observable<Response> reportChannel(String channel) {
    return service.bindDeviceToken(channel)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls only the server's logout. This method touches no local session state itself.
   */
  public Observable<Response> logout() {
    return service.logout()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * mediaIds is included only for a positive mediaId. For example, mediaId 0 sends {"name":...},
   * while 42 sends {"mediaIds":[42],"name":...}.
   */
  public Observable<Response<PlaylistContent>> createPlaylist(String name, long mediaId) {
    JSONObject data = new JSONObject();
    try {
      if (mediaId > 0L) {
        JSONArray array = new JSONArray();
        array.put(mediaId);
        data.put("mediaIds", array);
      }
      data.put("name", name);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.createPlaylist(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes id to createFreePayOrder.
   */
  public Observable<Response> deleteRecord(long id) {
    return service.createFreePayOrder(id)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * A null codes array sends {}. Calling with no arguments gives an empty array, not null, and
   * sends {"codes":[]}. The body is posted to createDeviceAbTestTag.
   */
  public Observable<Response> clearBadges(String... codes) {
    JSONObject data = new JSONObject();
    if (codes != null) {
      try {
        JSONArray array = new JSONArray();
        for (String code : codes) {
          array.put(code);
        }
        data.put("codes", array);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.createDeviceAbTestTag(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes id to isInPlaylist and returns its Boolean.
   */
  public Observable<Response<Boolean>> checkPurchased(long id) {
    return service.isInPlaylist(id)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * fmMode is always true; only tagCode varies. The body is posted to getNextPlayV3.
   */
  public Observable<Response<VoiceContent>> fetchFmVoice(String tagCode) {
    JSONObject data = new JSONObject();
    try {
      data.put("tagCode", tagCode);
      data.put("fmMode", true);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.getNextPlayV3(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * The file at path is sent as one RequestBody typed multipart/form-data. It is read only when
   * the request is written, so an unreadable path fails at send time.
   */
  public Observable<Response> uploadAvatar(String path) {
    RequestBody body = RequestBody.create(MediaType.get("multipart/form-data"), new File(path));
    return service.uploadAvatar(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls cancelAccount with no arguments.
   */
  public Observable<Response> cancelAccount() {
    return service.cancelAccount()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getDeviceVipInfo with no arguments.
   */
  public Observable<Response<DeviceVipInfo>> fetchDeviceVipInfo() {
    return service.getDeviceVipInfo()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * The flags are positional: the cache policy goes first, then the booleans in the order given,
   * with code after first and count after fourth. Reordering the parameters here silently changes
   * which query value each flag fills.
   */
  public Observable<Response<List<ContentBean>>> fetchContents(boolean first, String code, boolean second, boolean third, boolean fourth, int count, boolean fifth, boolean sixth, boolean seventh) {
    return service.getRecommendedContent(getCacheControl(), first, code, second, third, fourth, count, fifth, sixth, seventh, UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Posts sleepType and wakeUpTime, rendered as text, to reportFallAsleep; a null wakeUpTime is
   * left out.
   */
  public Observable<Response<Reminder>> setSleepReminder(int sleepType, LocalTime wakeUpTime) {
    JSONObject data = new JSONObject();
    try {
      data.put("sleepType", sleepType);
      data.put("wakeUpTime", wakeUpTime);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.reportFallAsleep(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Posts mediaId to addFavorite. removeFavorite sends the same body shape.
   */
  public Observable<Response> addFavorite(long mediaId) {
    JSONObject data = new JSONObject();
    try {
      data.put("mediaId", mediaId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.addFavorite(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getTestVipCardDetail and returns its VipDetail.Card.
   */
  public Observable<Response<VipDetail.Card>> fetchVipCard() {
    return service.getTestVipCardDetail()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getFallAsleepImageDetail with no arguments.
   */
  public Observable<Response<ReminderDialogBean>> fetchReminderDialog() {
    return service.getFallAsleepImageDetail()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Delegates with isRetry false, so the body carries no isRetry key.
   */
  public Observable<Response<Boolean>> reportPlayRecord(long playedTo, long mediaId, boolean isTrial) {
    return reportPlayRecord(playedTo, mediaId, isTrial, false);
  }

  /**
   * Calls getPopupAd with only the cache policy.
   */
  public Observable<Response<ActivityAdBean>> fetchActivityAd() {
    return service.getPopupAd(getCacheControl())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Mirrors fetchPlaylist's body of id and mediaId, but posts it to removeMediaFromPlaylist.
   */
  public Observable<Response<PlaylistContent>> removeMediaFromPlaylist(long id, long mediaId) {
    JSONObject data = new JSONObject();
    try {
      data.put("id", id);
      data.put("mediaId", mediaId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.removeMediaFromPlaylist(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * mediaId, playedTo and isTrial are always sent. isRetry appears only when true, so a first
   * attempt and a retry differ by that one key.
   */
  public Observable<Response<Boolean>> reportPlayRecord(long playedTo, long mediaId, boolean isTrial, boolean isRetry) {
    JSONObject data = new JSONObject();
    try {
      data.put("mediaId", mediaId);
      data.put("playedTo", playedTo);
      data.put("isTrial", isTrial);
      if (isRetry) {
        data.put("isRetry", true);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.uploadPlayLog(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Fetches evaluation id through getEvaluationDetail.
   */
  public Observable<Response<EvaluationContent>> fetchEvaluation(long id) {
    return service.getEvaluationDetail(id)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes flowId to getSceneReward and returns its list of SceneSimple.
   */
  public Observable<Response<List<SceneSimple>>> fetchScenesByFlow(long flowId) {
    return service.getSceneReward(flowId)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Posts to the same uploadPlayLog endpoint as reportPlayRecord, but without playedTo or isRetry.
   */
  public Observable<Response<Boolean>> submitTrialPlay(long groupId, String source, long mediaId, boolean isTrial) {
    JSONObject data = new JSONObject();
    try {
      data.put("mediaId", mediaId);
      data.put("isTrial", isTrial);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.uploadPlayLog(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes resultId to getLastFinishedEvaluation.
   */
  public Observable<Response<EvaluationContent.FinishResult>> fetchEvaluationReport(long resultId) {
    return service.getLastFinishedEvaluation(resultId)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Reads the fixed setting key scenes.list.v2 and parses it into SceneSimple objects.
   * fetchSceneList gets scenes from a dedicated endpoint instead.
   */
  public Observable<Response<List<SceneSimple>>> fetchScenes() {
    return service.getServerSetting("scenes.list.v2", getCacheControl())
      .subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())
      .map(new Function<Response<String>, Response<List<SceneSimple>>>() {
        @Override public Response<List<SceneSimple>> apply(Response<String> stringResponse) throws Exception {
          Response<List<SceneSimple>> newResponse = new Response<>();
          newResponse.msg = stringResponse.msg;
          newResponse.innerCode = stringResponse.innerCode;
          newResponse.code = stringResponse.code;
          if (stringResponse.isSuccess()) {
            ObjectMapper mapper = new ObjectMapper();
            newResponse.data = mapper.readValue(stringResponse.data, new TypeReference<List<SceneSimple>>() {
            });
          }
          return newResponse;
        }
      })
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Wraps traces in PlayTrace.PlayTraces for Jackson. If serialization fails, the literal [] is
   * sent instead.
   */
  public Observable<Response<Boolean>> uploadPlayTraces(List<PlayTrace> traces) {
    ObjectMapper mapper = new ObjectMapper();
    String body = null;
    try {
      body = mapper.writeValueAsString(new PlayTrace.PlayTraces(traces));
    } catch (JsonProcessingException e) {
      e.printStackTrace();
    }
    RequestBody requestBody = RequestBody.create(body == null ? "[]" : body, MediaType.get("application/json"));
    return service.uploadPlayLogBatch(requestBody)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * The body carries only requestTime in epoch milliseconds; event goes to sendVerifyCode as its
   * own argument.
   */
  public Observable<Response> triggerEvent(String event) {
    JSONObject data = new JSONObject();
    try {
      data.put("requestTime", System.currentTimeMillis());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.sendVerifyCode(event, body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getScenesDetail with no arguments.
   */
  public Observable<Response<List<SceneSimple>>> fetchSceneList() {
    return service.getScenesDetail()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Posts mediaId to cancelFavorite, the counterpart of addFavorite.
   */
  public Observable<Response> removeFavorite(long mediaId) {
    JSONObject data = new JSONObject();
    try {
      data.put("mediaId", mediaId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.cancelFavorite(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getFamilyRelationDetail with no arguments.
   */
  public Observable<Response<FamilyVipInfo>> fetchFamilyVipInfo() {
    return service.getFamilyRelationDetail()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Returns the setting's data as the raw string, without the list or tree parsing the other
   * setting readers apply.
   */
  public Observable<Response<String>> fetchSetting(String name) {
    return service.getServerSetting(name, getCacheControl())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Posts umid to uploadUmid; a null umid sends {}.
   */
  public Observable<Response<Boolean>> uploadUmid(String umid) {
    JSONObject data = new JSONObject();
    try {
      data.put("umid", umid);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.uploadUmid(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes id and page to getFavoriteAlbums.
   */
  public Observable<Response<Page<AlbumContent>>> fetchAlbumPage(long id, int page) {
    return service.getFavoriteAlbums(id, page)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes code to isRewardVipShown and returns its Boolean.
   */
  public Observable<Response<Boolean>> checkCode(String code) {
    return service.isRewardVipShown(code)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * questionId and answer go in the body, and id is passed to answerEvaluationQuestion separately.
   */
  public Observable<Response<Boolean>> submitAnswer(long id, long questionId, String answer) {
    JSONObject data = new JSONObject();
    try {
      data.put("questionId", questionId);
      data.put("answer", answer);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.answerEvaluationQuestion(id, body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getFissionPopImage with the cache policy.
   */
  public Observable<Response<String>> fetchStringConfig() {
    return service.getFissionPopImage(getCacheControl())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Fetches the sub-courses of course id.
   */
  public Observable<Response<List<SubCourse>>> fetchSubCourses(long id) {
    return service.getSubCourses(id)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes id to getShareMedalUrl and returns a string.
   */
  public Observable<Response<String>> fetchLink(long id) {
    return service.getShareMedalUrl(id)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * currentTime is the device's local clock reading at call time, rendered as text. It is sent
   * with the uid to initFlowByTime.
   */
  public Observable<Response<FlowContent>> fetchCurrentFlow() {
    JSONObject data = new JSONObject();
    try {
      data.put("currentTime", LocalDateTime.now());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.initFlowByTime(body, UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * questionId is narrowed to int before Tree.getQuestionTagCode. Values above Integer.MAX_VALUE
   * wrap, so for example 4294967297 becomes 1.
   */
  public Observable<Response> submitQuestionTag(long questionId) {
    return service.submitQuestionnaire(Tree.getQuestionTagCode((int) questionId))
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes code to receiveRewardVip.
   */
  public Observable<Response> reportClick(String code) {
    return service.receiveRewardVip(code)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes id and the uid to getNextFlow.
   */
  public Observable<Response<FlowContent>> fetchFlowDetail(long id) {
    return service.getNextFlow(id, UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes the cache policy, id and uid, in that order, to getTopMenuDetail.
   */
  public Observable<Response<List<ContentBean>>> fetchContentsById(long id) {
    return service.getTopMenuDetail(getCacheControl(), id, UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes account and code to bindFamilyRelation.
   */
  public Observable<Response> bindAccount(String account, String code) {
    return service.bindFamilyRelation(account, code)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getForYouBanners with the cache policy and uid.
   */
  public Observable<Response<List<AdBean>>> fetchHomeAds() {
    return service.getForYouBanners(getCacheControl(), UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getTopMenuList with the cache policy and uid.
   */
  public Observable<Response<List<TopMenu>>> fetchTopMenus() {
    return service.getTopMenuList(getCacheControl(), UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * phone and verifyCode go to connectPhone as plain arguments, and the updated UserProfile is
   * returned.
   */
  public Observable<Response<UserProfile>> bindPhone(String phone, String verifyCode) {
    JSONObject data = new JSONObject();
    try {
      JSONObject bindPhoneReq = new JSONObject();
      bindPhoneReq.put("phone", phone);
      bindPhoneReq.put("verifyCode", verifyCode);
      data.put("bindPhoneReq", bindPhoneReq);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.connectPhone(phone, verifyCode)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getForecast with the cache policy and uid.
   */
  public Observable<Response<List<ContentBean>>> fetchHomeContents() {
    return service.getForecast(getCacheControl(), UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Posts the shared {} body to getMenuTagTree with the cache policy.
   */
  public Observable<Response<Tree>> fetchTree() {
    return service.getMenuTagTree(emptyBody, getCacheControl())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getShareBirthdayUrl and returns a string.
   */
  public Observable<Response<String>> fetchTextContent() {
    return service.getShareBirthdayUrl()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes the uid to getGiftCodeList.
   */
  public Observable<Response<List<GiftCodeBean>>> fetchGiftCodes() {
    return service.getGiftCodeList(UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * isEaseGroup picks the setting key, then the whole data string is parsed as a single Tree
   * object rather than a list.
   */
  public Observable<Response<Tree>> fetchMenuTagTree() {
    return service.getServerSetting(RestrictManager.getInstance().isEaseGroup() ? "menu_tag_configs_ab_group_ease" : "menu_tag_configs_ab_group", getCacheControl())
      .subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())
      .map(new Function<Response<String>, Response<Tree>>() {
        @Override public Response<Tree> apply(Response<String> stringResponse) throws Exception {
          Response<Tree> newResponse = new Response<>();
          newResponse.msg = stringResponse.msg;
          newResponse.innerCode = stringResponse.innerCode;
          newResponse.code = stringResponse.code;
          if (stringResponse.isSuccess()) {
            ObjectMapper mapper = new ObjectMapper();
            newResponse.data = mapper.readValue(stringResponse.data, new TypeReference<Tree>() {
            });
          }
          return newResponse;
        }
      })
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes mediaId to isUnlockAllowed and returns its Boolean.
   */
  public Observable<Response<Boolean>> checkFavorite(long mediaId) {
    return service.isUnlockAllowed(mediaId)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes id and page to getPlayHistory.
   */
  public Observable<Response<Page<VoiceContent>>> fetchVoicePage(long id, int page) {
    return service.getPlayHistory(id, page)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls tryAward and returns a list of Award.
   */
  public Observable<Response<List<Award>>> fetchMyAwards() {
    return service.tryAward()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes id to subscribePlaylist and returns its Boolean.
   */
  public Observable<Response<Boolean>> checkCollected(long id) {
    return service.subscribePlaylist(id)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Like fetchVoicePage, but through getDevicePlayHistory.
   */
  public Observable<Response<Page<VoiceContent>>> fetchRelatedVoicePage(long id, int page) {
    return service.getDevicePlayHistory(id, page)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Fetches one Award by code.
   */
  public Observable<Response<Award>> fetchAward(String code) {
    return service.getAwardDetail(code)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Posts mediaId to createMemberShare.
   */
  public Observable<Response> markPlayed(long mediaId) {
    JSONObject data = new JSONObject();
    try {
      data.put("mediaId", mediaId);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.createMemberShare(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes type to getHotWordDetailAb.
   */
  public Observable<Response<List<HotWord>>> fetchHotWordsByType(String type) {
    return service.getHotWordDetailAb(type)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Same mediaIds rule as createPlaylist: only a positive mediaId is included. id and name are
   * always sent.
   */
  public Observable<Response<PlaylistContent>> updatePlaylist(long id, String name, long mediaId) {
    JSONObject data = new JSONObject();
    try {
      if (mediaId > 0L) {
        JSONArray array = new JSONArray();
        array.put(mediaId);
        data.put("mediaIds", array);
      }
      data.put("id", id);
      data.put("name", name);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.updatePlaylist(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls shareLottery and returns its Integer.
   */
  public Observable<Response<Integer>> fetchUnreadCount() {
    return service.shareLottery()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getHotWords with no arguments.
   */
  public Observable<Response<List<HotWord>>> fetchHotWords() {
    return service.getHotWords()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getLatestUpgrade; there is no cache policy, so each check asks the server.
   */
  public Observable<Response<UpgradeInfo>> checkUpgrade() {
    return service.getLatestUpgrade()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Wraps moods in Mood.MoodList for Jackson, falling back to [] if serialization fails, and posts
   * it to createDailyClockInBatch.
   */
  public Observable<Response> uploadMoods(List<Mood> moods) {
    ObjectMapper mapper = new ObjectMapper();
    String body = null;
    try {
      body = mapper.writeValueAsString(new Mood.MoodList(moods));
    } catch (JsonProcessingException e) {
      e.printStackTrace();
    }
    RequestBody requestBody = RequestBody.create(body == null ? "[]" : body, MediaType.get("application/json"));
    return service.createDailyClockInBatch(requestBody)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getLatestReport and returns a Dashboard.
   */
  public Observable<Response<Dashboard>> fetchDashboard() {
    return service.getLatestReport()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * A null clockInType is dropped by put, so the body becomes {}.
   */
  public Observable<Response> submitClockInType(Integer clockInType) {
    JSONObject data = new JSONObject();
    try {
      data.put("clockInType", clockInType);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.reportClockIn(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes the cache policy, tagId and uid to getTallyMedia.
   */
  public Observable<Response<List<ContentBean>>> fetchContentsByTag(long tagId) {
    return service.getTallyMedia(getCacheControl(), tagId, UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getMyInfo and returns the current UserProfile.
   */
  public Observable<Response<UserProfile>> fetchUserProfile() {
    return service.getMyInfo()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * A null clockInContent is dropped by put, so the body becomes {}.
   */
  public Observable<Response> submitClockInContent(String clockInContent) {
    JSONObject data = new JSONObject();
    try {
      data.put("clockInContent", clockInContent);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.reportClockInContent(body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes id to getTallyList.
   */
  public Observable<Response<List<Tally>>> fetchTallies(long id) {
    return service.getTallyList(id)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getFallAsleepReminderDetail with no arguments.
   */
  public Observable<Response<Reminder>> fetchSleepReminder() {
    return service.getFallAsleepReminderDetail()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes code to exchangeCode and returns the Activation.
   */
  public Observable<Response<Activation>> activate(String code) {
    return service.exchangeCode(code)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls getNewestAb with the cache policy and uid.
   */
  public Observable<Response<List<ContentBean>>> fetchNewContents() {
    return service.getNewestAb(getCacheControl(), UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Serializes a LeaveReason built from id and reasons, falling back to [] if that fails.
   */
  public Observable<Response> submitLeaveReason(long id, List<String> reasons) {
    ObjectMapper mapper = new ObjectMapper();
    String body = null;
    try {
      body = mapper.writeValueAsString(new LeaveReason(id, reasons));
    } catch (JsonProcessingException e) {
      e.printStackTrace();
    }
    RequestBody requestBody = RequestBody.create(body == null ? "[]" : body, MediaType.get("application/json"));
    return service.reportLeaveReason(requestBody)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Posts id to getMasterDetail with the cache policy.
   */
  public Observable<Response<Master>> fetchMaster(long id) {
    JSONObject data = new JSONObject();
    try {
      data.put("id", id);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.getMasterDetail(body, getCacheControl())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Same body shape as triggerEvent, with only requestTime, but action goes to
   * sendFamilyVerifyCode.
   */
  public Observable<Response> triggerAction(String action) {
    JSONObject data = new JSONObject();
    try {
      data.put("requestTime", System.currentTimeMillis());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.sendFamilyVerifyCode(action, body)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Wraps questionnaires in Questionnaire.QuestionnaireReq for Jackson, falling back to [] if
   * serialization fails.
   */
  public Observable<Response> submitQuestionnaire(List<Questionnaire> questionnaires) {
    ObjectMapper mapper = new ObjectMapper();
    String body = null;
    try {
      body = mapper.writeValueAsString(new Questionnaire.QuestionnaireReq(questionnaires));
    } catch (JsonProcessingException e) {
      e.printStackTrace();
    }
    RequestBody requestBody = RequestBody.create(body == null ? "[]" : body, MediaType.get("application/json"));
    return service.createQuestionnaire(requestBody)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Same endpoint as fetchNodesByGroup with every flag false except assetCache, and without the
   * ASMR group swap.
   */
  public Observable<Response<List<NodeBean>>> fetchMediaGroup(String group, boolean assetCache) {
    return service.getMediaGroup(group, false, false, false, false, false, assetCache, getCacheControl(), UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Posts code in the body to getVipAd with the uid.
   */
  public Observable<Response<VipAdBean>> fetchVipAdByCode(String code) {
    JSONObject data = new JSONObject();
    try {
      data.put("code", code);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    RequestBody body = RequestBody.create(data.toString(), MediaType.get("application/json"));
    return service.getVipAd(body, UserSession.getInstance().getUid())
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls upsertDeviceUser and returns only the status Response.
   */
  public Observable<Response> fetchNewest() {
    return service.upsertDeviceUser()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Calls createDeviceAbTest and returns only the status Response.
   */
  public Observable<Response> fetchEmptyStatus() {
    return service.createDeviceAbTest()
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  /**
   * Passes mediaId to unlockMedia.
   */
  public Observable<Response> fetchSceneStatus(long mediaId) {
    return service.unlockMedia(mediaId)
      .compose(errorTransformer)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .unsubscribeOn(Schedulers.io());
  }

  // Logs the result codes and ends the session when the server answers 505.
  public static class ResponseChecker<T> implements Function<Response<T>, Response<T>> {
    /**
     * Runs on every emitted Response. logoutRemote fires only when isSuccess is false and the code
     * is 505. The response is still passed downstream unchanged, so subscribers receive the failed
     * Response as a normal item.
     */
    @Override public Response<T> apply(Response<T> response) throws Exception {
      com.socks.library.KLog.debug("err code: " + response.code + " innerCode: " + response.innerCode);
      if (!response.isSuccess() && response.code == 505) {
        UserSession.getInstance().logoutRemote();
      }
      return response;
    }
  }

  public static class ErrorResumer<T> implements Function<Throwable, Observable<T>> {
    /**
     * Maps any upstream Throwable through ErrorMapper.toApiException, prints its trace and emits
     * it again as an error. The stream still ends in onError, so subscribers need an error
     * handler.
     */
    @Override public Observable<T> apply(Throwable throwable) throws Exception {
      Throwable error = ErrorMapper.toApiException(throwable);
      error.printStackTrace();
      return Observable.error(error);
    }
  }

  /**
   * Kept raw so one instance can be composed into streams of any Response type; the class-level
   * unchecked suppression exists for this.
   */
  public static class ErrorTransformer<T> implements ObservableTransformer {
    @Override public ObservableSource apply(Observable upstream) {
      // ResponseChecker is attached before ErrorResumer. Successful responses are checked for 505,
      // and failures are converted by ErrorMapper.
      return upstream.map(new ResponseChecker<>()).onErrorResumeNext(new ErrorResumer<>());
    }
  }
}
