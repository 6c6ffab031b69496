// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): written from this project's calls.
package com.bytedance.sdk.openadsdk;

/** What one ad request asks for: the code id, the count, the express size and the orientation. */
public class AdSlot {

    final String codeId;
    final String bid;
    final float expressWidth;
    final float expressHeight;
    final int orientation;

    private AdSlot(Builder builder) {
        codeId = builder.codeId;
        bid = builder.bid;
        expressWidth = builder.expressWidth;
        expressHeight = builder.expressHeight;
        orientation = builder.orientation;
    }

    public static class Builder {
        private String codeId = "";
        private String bid;
        private int nativeAdType;
        private int adCount = 1;
        private float expressWidth;
        private float expressHeight;
        private int orientation = 1;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId == null ? "" : codeId;
            return this;
        }

        public Builder setNativeAdType(int type) {
            nativeAdType = type;
            return this;
        }

        public Builder setAdCount(int count) {
            adCount = count;
            return this;
        }

        /** The bid response to render, or null for a plain request. */
        public Builder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        /** The banner size in dp. */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            expressWidth = width;
            expressHeight = height;
            return this;
        }

        /** 1 portrait, 2 landscape. */
        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
