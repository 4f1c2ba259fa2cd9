/*
 * Parsed straight from the version reply, which has no Res envelope, so a failed fetch yields null
 * rather than an error code.
 */
package cn.talreren.shop.model;

/**
 * 服务端的最新版本
 */
public class VersionInfo {
    private AndroidVersion androidVersion;

    public AndroidVersion getAndroidVersion() {
        return androidVersion;
    }

    /**
     * version 只含数字和点，url 为下载页面
     */
    public static class AndroidVersion {
        /**
         * For example "1.4.10". Compare it part by part as numbers, since text order puts "1.4.10"
         * before "1.4.9".
         */
        private String version;
        private String url;

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }
    }
}
