/*
 * Immutable HTTP response wrapper: an integer code plus optional desc, msg and typed data, read
 * from the JSON keys of the same names by a Gson adapter that AutoValue generates.
 */
package com.teltazo.driver.support.http.response;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import unnamed.AutoValue_ResultModel;

@Keep
@AutoValue
public abstract class ResultModel<T> {

    @SerializedName("code")
    public abstract int code();

    @SerializedName("desc")
    @Nullable
    public abstract String desc();

    @SerializedName("data")
    @Nullable
    public abstract T data();

    @SerializedName("msg")
    @Nullable
    public abstract String msg();

    /**
     * The type token supplies the concrete T, which erasure would otherwise hide, so data is
     * parsed into the actual payload type.
     */
    public static <T> TypeAdapter<ResultModel<T>> typeAdapter(Gson gson, TypeToken<? extends ResultModel<T>> typeToken) {
        return new AutoValue_ResultModel.GsonTypeAdapter<T>(gson, typeToken);
    }

}
