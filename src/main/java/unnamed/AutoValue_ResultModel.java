/*
 * Carries a server reply, made of a numeric code, desc text, a typed data payload and msg text,
 * and maps it to and from JSON. An adapter is built for one parameterized type. Its constructor
 * takes the type argument from the TypeToken and fetches a Gson adapter for it once. That adapter
 * then reads and writes "data", while desc and msg go through the String adapter. Reading starts
 * each field at its default and fills in only the keys that are present with non-null values.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.teltazo.driver.support.http.response.ResultModel;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The value class of ResultModel and its Gson adapter (written by hand: no AutoValue processor
 * runs).
 */
public final class AutoValue_ResultModel<T> extends ResultModel<T> {
    private final int code;
    private final String desc;
    private final T data;
    private final String msg;

    AutoValue_ResultModel(int code, String desc, T data, String msg) {
        this.code = code;
        this.desc = desc;
        this.data = data;
        this.msg = msg;
    }

    @Override
    public int code() {
        return code;
    }

    @Override
    public String desc() {
        return desc;
    }

    @Override
    public T data() {
        return data;
    }

    @Override
    public String msg() {
        return msg;
    }

    @Override
    public String toString() {
        return "ResultModel{code=" + code + ", desc=" + desc + ", data=" + data + ", msg=" + msg + "}";
    }

    /**
     * Reads and writes the JSON keys code, desc, data and msg; "data" is parsed as the type
     * argument of the TypeToken (Object when the token has none).
     */
    public static final class GsonTypeAdapter<T> extends TypeAdapter<ResultModel<T>> {
        private final TypeAdapter<String> stringAdapter;
        private final TypeAdapter<T> dataAdapter;

        @SuppressWarnings("unchecked")
        public GsonTypeAdapter(Gson gson, TypeToken<? extends ResultModel<T>> typeToken) {
            Type type = typeToken.getType();
            // For a token such as ResultModel<List<ConfigBean>>, the first type argument,
            // List<ConfigBean>, becomes dataType. A token with no type argument falls back to
            // Object, so "data" is parsed into Gson's generic maps, lists and primitives.
            Type dataType = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[0]
                    : Object.class;
            this.stringAdapter = gson.getAdapter(String.class);
            // The cast is unchecked because TypeToken.get(dataType) yields an adapter of unknown
            // type. It matches T as long as the token's type argument is T.
            this.dataAdapter = (TypeAdapter<T>) gson.getAdapter(TypeToken.get(dataType));
        }

        @Override
        public void write(JsonWriter out, ResultModel<T> value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            // code is written as a plain JSON number. desc, data and msg are written through their
            // adapters, which write JSON null for null values.
            out.name("code").value(value.code());
            out.name("desc");
            stringAdapter.write(out, value.desc());
            out.name("data");
            dataAdapter.write(out, value.data());
            out.name("msg");
            stringAdapter.write(out, value.msg());
            out.endObject();
        }

        @Override
        public ResultModel<T> read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // These are the results for keys that are absent or null: code is 0 and the other
            // fields are null.
            int code = 0;
            String desc = null;
            T data = null;
            String msg = null;
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // A null under any key is consumed and skipped, so {"code":null} leaves code at 0
                // instead of reaching nextInt.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    continue;
                }
                switch (name) {
                    case "code":
                        // nextInt throws a NumberFormatException for a number that isn't a whole
                        // int, such as 1.5.
                        code = in.nextInt();
                        break;
                    case "desc":
                        desc = stringAdapter.read(in);
                        break;
                    case "data":
                        data = dataAdapter.read(in);
                        break;
                    case "msg":
                        msg = stringAdapter.read(in);
                        break;
                    default:
                        // Unknown keys are skipped whole, including any nested objects or arrays.
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
            return new AutoValue_ResultModel<T>(code, desc, data, msg);
        }
    }
}
