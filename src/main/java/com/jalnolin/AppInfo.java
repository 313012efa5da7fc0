package com.jalnolin;

/**
 * One credit card of the customer as the card list reply gives it (masked number, status, expiry,
 * type, full number, name on card), plus the details fetched later (number, expiry, CVV) and the
 * display flags of the card page.
 */
public class AppInfo {
    public String packageName;
    public String version;
    public String serial;
    public String type;
    public String brand;
    public String device;
    public String suffix = "";
    public String extra = "";
    public String prefix = "";
    public String placeholder = "***";
    public boolean debug;
    /** True while the card page shows the masked number (visible) / the CVV placeholder (active). */
    public boolean visible = true;
    public boolean active = true;

    public AppInfo(String maskedNumber, String status, String expiry, String type, String number, String nameOnCard) {
        this.packageName = maskedNumber;
        this.version = status;
        this.serial = expiry;
        this.type = type;
        this.brand = number;
        this.device = nameOnCard;
    }

    /**
     * A card number (12 to 19 digits, masked or not) is shown in groups of four; any other text as given.
     */
    public String encode(String value) {
        if (value == null) {
            return "";
        }
        if (!value.matches("[0-9Xx*]{12,19}")) {
            return value;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i += 4) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(value, i, Math.min(i + 4, value.length()));
        }
        return sb.toString();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public String getSerial() {
        return serial;
    }

    public String getType() {
        return type;
    }

    public String getBrand() {
        return brand;
    }

    public String getDevice() {
        return device;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
