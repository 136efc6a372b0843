// Stand-in for VivoPayInfo of vivo's union SDK (com.vivo.unionsdk.open, a vendor AAR not served by any
// registry). Written from what CommonSdkImplVivo calls; see VivoUnionSDK for the stand-in's behaviour.
package com.vivo.unionsdk.open;

public class VivoPayInfo {
    public final String appId;
    public final String cpOrderNo;
    public final String productPrice;
    public final String productDes;
    public final String orderAmount;
    public final String productName;
    public final String notifyUrl;
    public final String vivoSignature;
    public final String extUid;

    private VivoPayInfo(Builder b) {
        appId = b.appId;
        cpOrderNo = b.cpOrderNo;
        productPrice = b.productPrice;
        productDes = b.productDes;
        orderAmount = b.orderAmount;
        productName = b.productName;
        notifyUrl = b.notifyUrl;
        vivoSignature = b.vivoSignature;
        extUid = b.extUid;
    }

    public static class Builder {
        private String appId, cpOrderNo, productPrice, productDes, orderAmount, productName, notifyUrl,
                vivoSignature, extUid;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setCpOrderNo(String cpOrderNo) {
            this.cpOrderNo = cpOrderNo;
            return this;
        }

        public Builder setProductPrice(String productPrice) {
            this.productPrice = productPrice;
            return this;
        }

        public Builder setProductDes(String productDes) {
            this.productDes = productDes;
            return this;
        }

        public Builder setOrderAmount(String orderAmount) {
            this.orderAmount = orderAmount;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            this.notifyUrl = notifyUrl;
            return this;
        }

        public Builder setVivoSignature(String vivoSignature) {
            this.vivoSignature = vivoSignature;
            return this;
        }

        public Builder setExtUid(String extUid) {
            this.extUid = extUid;
            return this;
        }

        public VivoPayInfo build() {
            return new VivoPayInfo(this);
        }
    }
}
