/*
 * Holds one string as a Provision and converts it to and from a JSON object with a single key. The
 * adapter writes a null Provision as JSON null and any other one as an object whose only key is
 * "value". Reading reverses this and skips any other key it meets.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.teltazo.driver.module.secure.bean.Provision;

import java.io.IOException;

/**
 * The value class of Provision and its Gson adapter (written by hand: no AutoValue processor
 * runs).
 */
public final class AutoValue_Provision extends Provision {
    private final String value;

    AutoValue_Provision(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "Provision{value=" + value + "}";
    }

    /**
     * Reads and writes the JSON key "value".
     */
    public static final class GsonTypeAdapter extends TypeAdapter<Provision> {
        /**
         * The String adapter is looked up once from the given Gson, so the value is written and
         * read under that Gson's string handling.
         */
        private final TypeAdapter<String> stringAdapter;

        public GsonTypeAdapter(Gson gson) {
            this.stringAdapter = gson.getAdapter(String.class);
        }

        @Override
        public void write(JsonWriter out, Provision value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            out.name("value");
            stringAdapter.write(out, value.getValue());
            out.endObject();
        }

        @Override
        public Provision read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String value = null;
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // A JSON null under "value" is skipped rather than read, which leaves value null.
                // Unknown keys are skipped too, so {"value":"x","extra":1} gives a Provision whose
                // value is "x".
                if ("value".equals(name) && in.peek() != JsonToken.NULL) {
                    value = stringAdapter.read(in);
                } else {
                    in.skipValue();
                }
            }
            in.endObject();
            // An empty object {} still gives a non-null Provision, with a null value.
            return new AutoValue_Provision(value);
        }
    }
}
