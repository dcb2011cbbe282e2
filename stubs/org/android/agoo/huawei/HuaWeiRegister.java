package org.android.agoo.huawei;

import android.app.Application;

/**
 * Stand-in for the Umeng Huawei vendor-push channel (huawei-umengaccs), which no registry serves.
 * Vendor push is a device service that is not here: registering does nothing, and pushes keep
 * arriving through the Umeng channel alone.
 */
public class HuaWeiRegister {

    private HuaWeiRegister() {
    }

    public static void register(Application application) {
    }
}
