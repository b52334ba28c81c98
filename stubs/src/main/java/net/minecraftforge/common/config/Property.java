// Stand-in for Forge's config Property (host program, not part of the mod): one value, or a list,
// kept as text with its type letter and comment.
package net.minecraftforge.common.config;

public class Property {
    final char type;
    String value;
    String[] list;
    private final String defaultValue;
    public String comment;
    private final Configuration owner;

    Property(Configuration owner, char type, String value, String[] list) {
        this.owner = owner;
        this.type = type;
        this.value = value;
        this.list = list;
        this.defaultValue = value;
    }

    public String getString() { return value; }

    public String[] getStringList() { return list; }

    public boolean getBoolean(boolean fallback) {
        if ("true".equalsIgnoreCase(value)) return true;
        return "false".equalsIgnoreCase(value) ? false : fallback;
    }

    public int getInt(int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException invalid) {
            return fallback;
        }
    }

    public double getDouble(double fallback) {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException invalid) {
            return fallback;
        }
    }

    /** The value, or the default it was created with when the value is no number. */
    public double getDouble() { return getDouble(Double.parseDouble(defaultValue)); }

    public void set(String text) {
        value = text;
        owner.changed = true;
    }

    public void set(boolean flag) { set(String.valueOf(flag)); }

    public void set(int number) { set(String.valueOf(number)); }

    public void set(double number) { set(String.valueOf(number)); }

    public void set(String[] values) {
        list = values.clone();
        owner.changed = true;
    }
}
