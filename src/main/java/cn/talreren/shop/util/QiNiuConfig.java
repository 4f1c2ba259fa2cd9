/*
 * Holds one shared Qiniu upload Configuration whose zone is built from a four-entry string array
 * resource. The static zone2 is created when the class loads, which reads resources through
 * TalkApplication's application. getInstance lazily creates the single instance, and init then
 * builds the Configuration with zone2.
 */
package cn.talreren.shop.util;

import cn.talreren.shop.R;
import cn.talreren.shop.TalkApplication;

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
     * Synchronized so that concurrent first calls create and initialize only one instance.
     */
    public static synchronized QiNiuConfig getInstance() {
        if (instance == null) {
            instance = new QiNiuConfig();
            instance.init();
        }
        return instance;
    }

    /**
     * The upload host, the backup host and the two IPs both resolve to come from the setting
     * R.array.qiniu_zone2.
     */
    private static final String[] ZONE2 = TalkApplication.getApplication().getResources().getStringArray(R.array.qiniu_zone2);
    /**
     * Declared after ZONE2 so the array is already loaded; entries 0 and 1 are the main and backup
     * hosts, entries 2 and 3 the IPs, and fewer than four entries fails class initialization.
     */
    public static final Zone zone2 = createZone(ZONE2[0], ZONE2[1], ZONE2[2], ZONE2[3]);

    private static Zone createZone(String upHost, String upHostBackup, String ip1, String ip2) {
        return new Zone(
                new ServiceAddress("https://" + upHost, new String[]{ip1, ip2}),
                new ServiceAddress("https://" + upHostBackup, new String[]{ip1, ip2})
        );
    }

}
