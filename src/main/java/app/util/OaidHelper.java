/*
 * Requests the device OAID through MdidSdkHelper and passes it to an OaidCallback. requestOaid
 * loads a PEM certificate from assets once per instance and starts the SDK with this object as its
 * IIdentifierListener. It then branches on the returned code: failure codes report at once through
 * onSupport with an empty IdSupplierImpl, while the sync and async result codes leave delivery to
 * the SDK calling onSupport. onSupport forwards getOAID to the callback.
 */
package app.util;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import lib.log.core.Logger;

public class OaidHelper implements IIdentifierListener {
    public final OaidCallback callback;

    /**
     * Stays false after a failed InitCert, so the next requestOaid call tries to load the
     * certificate again.
     */
    public boolean certLoaded = false;
    /**
     * Passed as the second InitSdk argument on every request; nothing in this class changes it.
     */
    public boolean sandboxMode = false;

    public OaidHelper(OaidCallback callback) {
        // The native library is loaded before any MdidSdkHelper call. Without it the SDK answers
        // through its failure codes. A version mismatch is only logged and never stops construction.
        try {
            System.loadLibrary("msaoaidsec");
        } catch (UnsatisfiedLinkError e) {
            Logger.warn("OAIDHelper", "msaoaidsec not loaded");
        }

        if (MdidSdkHelper.SDK_VERSION_CODE != 20220815) {
            Logger.warn("OAIDHelper", "SDK version not match.");
        }
        this.callback = callback;
    }

    public interface OaidCallback {
        void onOaidResult(String oaid);
    }

    /**
     * Reads the asset line by line and ends every line with a newline, including the last one. On
     * an IOException it logs and returns an empty string, which InitCert then receives.
     */
    public static String loadPemFromAssets(Context context, String certName) {
        try (InputStream in = context.getAssets().open(certName);
             BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            Logger.error("OAIDHelper", "loadPemFromAssetFile failed");
        }
        return "";
    }

    public void requestOaid(Context context) {
        if (!certLoaded) {
            String certContent = loadPemFromAssets(context, "cn.seltador.ease.cert.pem");

            certLoaded = MdidSdkHelper.InitCert(context, certContent);

            if (!certLoaded) {
                Logger.warn("OAIDHelper", "getDeviceIds: cert init failed");
            }
        }

        // The 5000 ms timeout is set globally before every InitSdk call.
        MdidSdkHelper.setGlobalTimeout(5000L);
        int code = MdidSdkHelper.InitSdk(context, sandboxMode, this);


        // On failure codes, report through onSupport with an empty supplier
        IdSupplierImpl idSupplier = new IdSupplierImpl();
        // Every failure branch calls onSupport with an empty supplier so the callback still fires.
        // The two result branches and an unknown code do not call it here.
        if (code == 1008616) {
            Logger.warn("OAIDHelper", "cert not init or check not pass");
            this.onSupport(idSupplier);
        } else if (code == 1008612) {
            Logger.warn("OAIDHelper", "device not supported");
            this.onSupport(idSupplier);
        } else if (code == 1008613) {
            Logger.warn("OAIDHelper", "failed to load config file");
            this.onSupport(idSupplier);
        } else if (code == 1008611) {
            Logger.warn("OAIDHelper", "manufacturer not supported");
            this.onSupport(idSupplier);
        } else if (code == 1008614) {
            Logger.info("OAIDHelper", "result delay (async)");
        } else if (code == 1008615) {
            Logger.warn("OAIDHelper", "sdk call error");
            this.onSupport(idSupplier);
        } else if (code == 1008610) {
            Logger.info("OAIDHelper", "result ok (sync)");
        } else {
            Logger.warn("OAIDHelper", "getDeviceIds: unknown code: " + code);
        }
    }

    @Override
    public void onSupport(IdSupplier idSupplier) {
        // A null supplier or a null callback drops the result after logging, so the callback is
        // never invoked in those cases.
        if (idSupplier == null) {
            Logger.warn("OAIDHelper", "onSupport: supplier is null");
            return;
        }

        if (callback == null) {
            Logger.warn("OAIDHelper", "onSupport: callbackListener is null");
            return;
        }

        String oaid = idSupplier.getOAID();
        this.callback.onOaidResult(oaid);
    }
}
