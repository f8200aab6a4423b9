// Stand-in for Google Play Billing Library's SkuDetailsParams: the product ids and type to query.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    List<String> mSkusList;
    String mType;

    public static class Builder {
        private final SkuDetailsParams mParams = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            mParams.mSkusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            mParams.mType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return mParams;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }
}
