package com.bun.miitmdid.pojo;

import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Stand-in for the OAID SDK's empty supplier (see com.bun.miitmdid.core.MdidSdkHelper): it holds
 * no identifier.
 */
public class IdSupplierImpl implements IdSupplier {

    @Override
    public String getOAID() {
        return "";
    }
}
