package cn.talreren.shop.util;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;

public class QiNiuConfig {
    private static QiNiuConfig instance;
    private Configuration config;

    private QiNiuConfig() {}

    private void init() {

        config = new Configuration
                .Builder()
                .zone(zone2) //设置区域
                .build();

    }

    public Configuration getConfiguration() {
        return config;
    }

    /**
     * Synchronized lazy singleton, so init runs exactly once and later callers get the same
     * Configuration.
     */
    public static synchronized QiNiuConfig getInstance() {
        if (instance == null) {
            instance = new QiNiuConfig();
            instance.init();
        }
        return instance;
    }

    /**
     * Both upload hosts resolve to the same two fixed IPs.
     */
    public static final Zone zone2 = createZone("upload-z2.qiniup.com","up-z2.qiniup.com",
            "14.29.110.6","121.11.212.201");

    private static Zone createZone(String upHost, String upHostBackup, String ip1, String ip2) {
        return new Zone(
                new ServiceAddress("http://" + upHost, new String[]{ip1, ip2}),
                new ServiceAddress("http://" + upHostBackup, new String[]{ip1, ip2})
        );
    }

}
