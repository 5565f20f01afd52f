/*
 * Immutable value holding one string, value, which Gson reads and writes through the type adapter
 * AutoValue generates for it.
 */
package com.teltazo.driver.module.secure.bean;

import com.google.auto.value.AutoValue;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import proguard.annotation.Keep;

import unnamed.AutoValue_Provision;

@Keep
@AutoValue
public abstract class Provision {
    public abstract String getValue();

    public static TypeAdapter<Provision> createTypeAdapter(Gson gson) {
        return new AutoValue_Provision.GsonTypeAdapter(gson);
    }


}
