/*
 * Immutable quiet period. Its end is the start plus the span: 22:00:00 with 480 minutes reaches
 * 06:00:00 on the next day.
 */
package cn.talreren.shop.model;

/**
 * 免打扰时段：开始时间（HH:mm:ss）和持续分钟数
 */
public class QuietHours {
    private String startTime;
    private int spanMinutes;

    public QuietHours(String startTime, int spanMinutes) {
        this.startTime = startTime;
        this.spanMinutes = spanMinutes;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getSpanMinutes() {
        return spanMinutes;
    }
}
