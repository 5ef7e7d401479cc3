package com.baidu.cloudenterprise.account;

/**
 * One row of the deadline dialog's comparison list: an icon and a feature title, then what the
 * current product gives (subtitle) next to what the product after it gives (content).
 */
public class DeadlineAlertItem {

    private final int iconRes;

    private final int titleRes;

    private final String subtitle;

    private final String content;

    public DeadlineAlertItem(int iconRes, int titleRes, String subtitle, String content) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.subtitle = subtitle;
        this.content = content;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getContent() {
        return content;
    }
}
