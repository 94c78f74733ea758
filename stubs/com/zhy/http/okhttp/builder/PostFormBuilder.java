// Replacement for okhttputils (com.zhy), not the library: only the members this project calls, done with okhttp3.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts params as a plain form, or as multipart parts beside the files once addFile has run.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private MultipartBody.Builder files;

    public PostFormBuilder addFile(String name, String filename, File file) {
        if (files == null) files = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The type is always octet-stream here, whereas okhttputils guesses it from the filename.
        files.addFormDataPart(name, filename, RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body;
        if (files == null) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        } else {
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) files.addFormDataPart(e.getKey(), e.getValue());
            }
            body = files.build();
        }
        return new RequestCall(new Request.Builder().url(url).tag(tag).post(body).build());
    }
}
