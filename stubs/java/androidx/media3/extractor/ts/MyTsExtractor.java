/*
 * Stand-in for androidx.media3.extractor.ts.MyTsExtractor, the app's MPEG-TS extractor for
 * Pro:Idiom encrypted UDP multicast streams (its original is not in the first commit and no
 * registry serves it). media3's TsExtractor is final, so this class holds one and hands every
 * call to it.
 * The Pro:Idiom key given to setPIMKEY is only kept: nothing here decrypts with it, since that
 * needs the TV's Pro:Idiom hardware, which this build has no access to. Clear (unencrypted) TS
 * streams play as with TsExtractor; encrypted ones are not decrypted.
 */
package androidx.media3.extractor.ts;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SniffFailure;
import androidx.media3.extractor.text.SubtitleParser;

import java.io.IOException;
import java.util.List;

public final class MyTsExtractor implements Extractor {
    /**
     * Pro:Idiom key shared by every MyTsExtractor of the process; kept, not used (see above).
     */
    private static volatile String pimKey = "";

    private final TsExtractor tsExtractor;

    /**
     * Same set-up as media3's former no-argument TsExtractor: single-PMT mode, subtitle data
     * emitted raw.
     */
    public MyTsExtractor() {
        this(new TsExtractor(TsExtractor.FLAG_EMIT_RAW_SUBTITLE_DATA,
                SubtitleParser.Factory.UNSUPPORTED));
    }

    /**
     * Single-PMT mode with subtitles parsed during extraction by the given factory.
     */
    public MyTsExtractor(SubtitleParser.Factory subtitleParserFactory) {
        this(new TsExtractor(subtitleParserFactory));
    }

    private MyTsExtractor(TsExtractor tsExtractor) {
        this.tsExtractor = tsExtractor;
    }

    /**
     * Stores the Pro:Idiom key for the extractors of this process.
     *
     * @param key the key from the provisioning data; null is stored as ""
     */
    public static void setPIMKEY(String key) {
        pimKey = key == null ? "" : key;
    }

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        return tsExtractor.sniff(input);
    }

    @Override
    public List<SniffFailure> getSniffFailureDetails() {
        return tsExtractor.getSniffFailureDetails();
    }

    @Override
    public void init(ExtractorOutput output) {
        tsExtractor.init(output);
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        return tsExtractor.read(input, seekPosition);
    }

    @Override
    public void seek(long position, long timeUs) {
        tsExtractor.seek(position, timeUs);
    }

    @Override
    public void release() {
        tsExtractor.release();
    }
}
