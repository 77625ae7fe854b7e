// Stand-in for the company's back-end web services (not available here; see Backend.java).
package cn.daltara.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The back-end stand-in's data: a mutable JSON tree seeded from backend-data.json (one top-level key per
 * area). Routes read from it and keep in it what the app sends; Backend runs routes one at a time.
 */
public final class Store {
    private JsonObject root;

    Store() {
        reset();
    }

    /** Drops what was kept and loads the seed data again. */
    public synchronized void reset() {
        try (InputStream in = Store.class.getResourceAsStream("/backend-data.json")) {
            root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("backend-data.json", e);
        }
    }

    public JsonObject root() {
        return root;
    }

    /** The list under key (created empty when missing). */
    public JsonArray list(String key) {
        if (!root.has(key) || !root.get(key).isJsonArray()) {
            root.add(key, new JsonArray());
        }
        return root.getAsJsonArray(key);
    }

    /** The object under key (created empty when missing). */
    public JsonObject object(String key) {
        if (!root.has(key) || !root.get(key).isJsonObject()) {
            root.add(key, new JsonObject());
        }
        return root.getAsJsonObject(key);
    }

    /** The rows of list key whose field, as a string, equals value. */
    public List<JsonObject> where(String key, String field, String value) {
        return where(list(key), field, value);
    }

    /** The rows whose field, as a string, equals value. */
    public static List<JsonObject> where(JsonArray list, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject row = e.getAsJsonObject();
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The first row of list key whose field equals value, or null. */
    public JsonObject find(String key, String field, String value) {
        return find(list(key), field, value);
    }

    /** The first row whose field equals value, or null. */
    public static JsonObject find(JsonArray list, String field, String value) {
        List<JsonObject> rows = where(list, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Appends row to list key and returns it. */
    public JsonObject add(String key, JsonObject row) {
        list(key).add(row);
        return row;
    }

    /** A new row of the given fields of row. */
    public static JsonObject pick(JsonObject row, String... fields) {
        JsonObject out = new JsonObject();
        for (String field : fields) {
            out.add(field, row.get(field));
        }
        return out;
    }

    /** One more than the largest number in field over list key (1 for an empty list). */
    public int nextId(String key, String field) {
        return nextId(list(key), field);
    }

    /** One more than the largest number in field over the rows (1 for none). */
    public static int nextId(JsonArray list, String field) {
        int max = 0;
        for (JsonElement e : list) {
            JsonElement id = e.getAsJsonObject().get(field);
            if (id != null && id.isJsonPrimitive()) {
                try {
                    max = Math.max(max, Integer.parseInt(id.getAsString()));
                } catch (NumberFormatException ignored) {
                    // not a number: skipped
                }
            }
        }
        return max + 1;
    }
}
