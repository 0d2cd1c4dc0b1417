/*
 * Gives the media source a one-entry extractor list, so every stream is parsed as MPEG-TS without
 * probing other containers.
 */
package com.welvetro.access.comman;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.ts.MyTsExtractor;

/**
 * Extractors for the ProIdiom UDP streams (ExoPlayUtils.createMediaSource): the stream is always
 * MPEG-TS, so only MyTsExtractor is offered. The decryption key is not passed here: ExoPlayUtils
 * sets it on MyTsExtractor (setPIMKEY) before the source is built.
 */
public class MyExtractorsFactory implements ExtractorsFactory {

    @Override
    public synchronized Extractor[] createExtractors() {
        // A new extractor is built on each call, since each one carries the parse state of one
        // stream.
        return new Extractor[]{new MyTsExtractor()};
    }
}
