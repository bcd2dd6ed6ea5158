/*
 * Serializes a value into a UTF-8 JSON request body through a Gson TypeAdapter, writing into an
 * in-memory okio Buffer instead of an intermediate string.
 */
package com.dalnezo.makefont.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

public class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> typeAdapter;


    GsonRequestBodyConverter(Gson gson, TypeAdapter<T> typeAdapter) {
        this.gson = gson;
        this.typeAdapter = typeAdapter;
    }

    @Override public RequestBody convert(T value) throws IOException {
        return serialize(value);
    }

    /**
     * Closing the JsonWriter flushes the OutputStreamWriter into the buffer. Reading the buffer
     * before that could miss characters the writer still holds, so the close must come before
     * readByteString.
     */
    public RequestBody serialize(T value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF8_CHARSET);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        typeAdapter.write(jsonWriter, value);
        jsonWriter.close();
        // The media type marks the body as application/json in UTF-8, the same charset the writer
        // used.
        return RequestBody.create(JSON_MEDIA_TYPE, buffer.readByteString());
    }
}
