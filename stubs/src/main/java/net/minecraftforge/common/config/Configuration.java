// Stand-in for Forge's Configuration (host program, not part of the mod): reads and writes a
// .cfg file of categories, creates missing keys with their defaults and clamps ranged values.
package net.minecraftforge.common.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Configuration {
    private final File file;
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<String, ConfigCategory>();
    boolean changed;

    /**
     * Only keeps the file here; Forge's constructor also calls load() at once, so with this stub
     * the caller must load before reading any value.
     */
    public Configuration(File file) { this.file = file; }

    public void load() {
        categories.clear();
        changed = false;
        // A missing file just leaves the configuration empty; Forge first creates the parent
        // folders and an empty file.
        if (!file.exists()) return;
        try {
            ConfigCategory category = null;
            Property listProperty = null;
            List<String> items = new ArrayList<String>();
            for (String raw : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String line = raw.trim();
                if (listProperty != null) {
                    if (line.equals(">")) {
                        listProperty.list = items.toArray(new String[0]);
                        listProperty = null;
                    } else {
                        items.add(line);
                    }
                } else if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                } else if (line.endsWith("{")) {
                    category = getCategory(line.substring(0, line.length() - 1).trim());
                } else if (line.equals("}")) {
                    // A closing brace always leaves no category open, so nested categories are not
                    // kept; Forge returns to the parent category instead.
                    category = null;
                } else if (category != null && line.length() > 2 && line.charAt(1) == ':') {
                    char type = line.charAt(0);
                    if (line.endsWith("<")) {
                        String name = line.substring(2, line.length() - 1).trim();
                        listProperty = new Property(this, type, "", new String[0]);
                        category.properties.put(name, listProperty);
                        items = new ArrayList<String>();
                    } else {
                        int equals = line.indexOf('=');
                        category.properties.put(line.substring(2, equals), new Property(this, type, line.substring(equals + 1), null));
                    }
                }
            }
        } catch (IOException error) {
            // Read failures are thrown here as IllegalStateException; Forge's load catches the
            // IOException and only prints it.
            throw new IllegalStateException("Cannot read " + file, error);
        }
    }

    public void save() {
        StringBuilder out = new StringBuilder("# Configuration file\n\n");
        for (Map.Entry<String, ConfigCategory> category : categories.entrySet()) {
            out.append(category.getKey()).append(" {\n");
            for (Map.Entry<String, Property> entry : category.getValue().properties.entrySet()) {
                Property property = entry.getValue();
                if (property.comment != null) out.append("    # ").append(property.comment.replace("\n", "\n    # ")).append('\n');
                if (property.list != null) {
                    out.append("    ").append(property.type).append(':').append(entry.getKey()).append(" <\n");
                    for (String item : property.list) out.append("        ").append(item).append('\n');
                    out.append("     >\n\n");
                } else {
                    out.append("    ").append(property.type).append(':').append(entry.getKey()).append('=').append(property.value).append("\n\n");
                }
            }
            out.append("}\n\n");
        }
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) parent.mkdirs();
            Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
            changed = false;
        } catch (IOException error) {
            // A write failure is thrown here, while Forge's save prints the IOException and goes
            // on.
            throw new IllegalStateException("Cannot write " + file, error);
        }
    }

    public boolean hasChanged() { return changed; }

    public ConfigCategory getCategory(String name) {
        ConfigCategory category = categories.get(name);
        if (category == null) {
            category = new ConfigCategory();
            categories.put(name, category);
        }
        return category;
    }

    private Property property(String category, String key, char type, String value, String[] list, String comment) {
        ConfigCategory section = getCategory(category);
        Property property = section.get(key);
        if (property == null) {
            property = new Property(this, type, value, list);
            section.properties.put(key, property);
            changed = true;
        }
        if (comment != null) property.comment = comment;
        return property;
    }

    public Property get(String category, String key, boolean fallback) { return get(category, key, fallback, null); }

    public Property get(String category, String key, boolean fallback, String comment) {
        return property(category, key, 'B', String.valueOf(fallback), null, comment);
    }

    public Property get(String category, String key, int fallback) { return get(category, key, fallback, null); }

    public Property get(String category, String key, int fallback, String comment) {
        return property(category, key, 'I', String.valueOf(fallback), null, comment);
    }

    public Property get(String category, String key, double fallback) { return get(category, key, fallback, null); }

    public Property get(String category, String key, double fallback, String comment) {
        return property(category, key, 'D', String.valueOf(fallback), null, comment);
    }

    public Property get(String category, String key, String fallback, String comment) {
        return property(category, key, 'S', fallback, null, comment);
    }

    public int getInt(String name, String category, int fallback, int min, int max, String comment) {
        int value = get(category, name, fallback, comment + " [range: " + min + " ~ " + max + ", default: " + fallback + "]").getInt(fallback);
        return Math.max(min, Math.min(max, value));
    }

    public float getFloat(String name, String category, float fallback, float min, float max, String comment) {
        double value = get(category, name, (double) fallback, comment + " [range: " + min + " ~ " + max + ", default: " + fallback + "]").getDouble(fallback);
        return (float) Math.max(min, Math.min(max, value));
    }

    public boolean getBoolean(String name, String category, boolean fallback, String comment) {
        return get(category, name, fallback, comment + " [default: " + fallback + "]").getBoolean(fallback);
    }

    public String getString(String name, String category, String fallback, String comment) {
        return get(category, name, fallback, comment + " [default: " + fallback + "]").getString();
    }

    public String[] getStringList(String name, String category, String[] fallback, String comment) {
        return property(category, name, 'S', "", fallback.clone(), comment).getStringList();
    }
}
