/*
 * Gives Gson one shared factory that supplies adapters for ResultModel, Provision and their
 * subtypes, and returns null for every other type so Gson handles it. create() always hands back
 * the same instance, which ApiFactory registers on its Gson, so reply bodies of these types are
 * read through their own adapters.
 */
package com.teltazo.driver.base.http.response;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.teltazo.driver.module.secure.bean.Provision;
import com.teltazo.driver.support.http.response.ResultModel;

/**
 * The app's Gson factory for its value classes: ResultModel and Provision go through their own
 * adapters; any other type is left to Gson.
 */
public abstract class AutoValueAdapterFactory implements TypeAdapterFactory {
    private static final AutoValueAdapterFactory INSTANCE = new AppAdapterFactory();

    public static AutoValueAdapterFactory create() {
        return INSTANCE;
    }

    private static final class AppAdapterFactory extends AutoValueAdapterFactory {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // The raw type drops generic arguments, so ResultModel<TokenModel> and
            // ResultModel<String> both match the check below; the full TypeToken, with its
            // arguments, is what gets passed to ResultModel.typeAdapter.
            Class<? super T> rawType = type.getRawType();
            if (ResultModel.class.isAssignableFrom(rawType)) {
                return (TypeAdapter<T>) ResultModel.typeAdapter(gson, (TypeToken) type);
            }
            if (Provision.class.isAssignableFrom(rawType)) {
                return (TypeAdapter<T>) (TypeAdapter) Provision.createTypeAdapter(gson);
            }
            // Returning null tells Gson that this factory does not handle the type, so Gson asks
            // its next factory.
            return null;
        }
    }
}
