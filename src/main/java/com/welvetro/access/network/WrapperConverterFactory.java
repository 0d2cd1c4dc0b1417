/*
 * Adapts another Retrofit converter factory: request and string conversion pass straight through,
 * while response conversion gets a wrapper that checks the body length before the delegate parses
 * it.
 */
package com.welvetro.access.network;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Last converter of the chain: hands every type that the converters before it did not take to
 * the given factory, and wraps its body converters so that an empty answer gives null instead of
 * a parse error.
 */
public class WrapperConverterFactory extends Converter.Factory {
    private final Converter.Factory delegate;

    public WrapperConverterFactory(Converter.Factory delegate) {
        this.delegate = delegate;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // A null from the delegate means it declines the type, and returning null keeps that
        // answer for Retrofit.
        final Converter<ResponseBody, ?> converter = delegate.responseBodyConverter(type, annotations, retrofit);
        if (converter == null) {
            return null;
        }
        return (Converter<ResponseBody, Object>) body -> {
            // Only a length known to be zero counts as empty; a body of unknown length reports -1
            // and still goes to the delegate.
            if (body.contentLength() == 0) {
                // Closed here because the delegate, which would otherwise consume the body, is
                // skipped.
                body.close();
                return null;
            }
            return converter.convert(body);
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return delegate.stringConverter(type, annotations, retrofit);
    }
}
