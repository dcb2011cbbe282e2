package com.bun.miitmdid.interfaces;

/** Stand-in for the OAID SDK's identifier supplier (see com.bun.miitmdid.core.MdidSdkHelper). */
public interface IdSupplier {

    String getOAID();
}
