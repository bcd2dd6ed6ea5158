/*
 * Parses a response body into T with a Gson TypeAdapter and requires the adapter to consume the
 * whole document.
 */
package com.dalnezo.makefont.network;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> typeAdapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> typeAdapter) {
        this.gson = gson;
        this.typeAdapter = typeAdapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        return deserialize(value);
    }

    /**
     * Reads through charStream, which decodes with the body's declared charset; bodies replaced by
     * CommonParamsInterceptor declare UTF-8.
     */
    public T deserialize(ResponseBody responseBody) throws IOException {
        JsonReader jsonReader = gson.newJsonReader(responseBody.charStream());
        try {
            T result = typeAdapter.read(jsonReader);
            // Rejects trailing content: a body holding {} followed by a second value throws
            // JsonIOException instead of returning the first value.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            responseBody.close();
        }
    }
}
