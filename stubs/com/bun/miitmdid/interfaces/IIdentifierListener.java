package com.bun.miitmdid.interfaces;

/** Stand-in for the OAID SDK's result listener (see com.bun.miitmdid.core.MdidSdkHelper). */
public interface IIdentifierListener {

    void onSupport(IdSupplier supplier);
}
