// Stand-in for the Chivox speech evaluation SDK (com.chivox.aiengine), an outside service that is
// not available here; not the real one. Its Engine scores a 16-bit PCM WAV recording from the
// recording's own audio, measured against the length of the reference text.
package com.chivox.aiengine;

/**
 * One evaluation answer. text() is JSON: on success
 * {"refText":..,"result":{"overall":N,"integrity":N,"accuracy":N,"tone":N,"fluency":{"overall":N}}}
 * with N from 0 to 100; on failure {"errId":N,"error":".."}.
 */
public class EvalResult {

    private final String text;
    private final boolean error;

    EvalResult(String text, boolean error) {
        this.text = text;
        this.error = error;
    }

    public String text() {
        return text;
    }

    /** True when the recording could not be scored; text() then holds errId and error. */
    public boolean isError() {
        return error;
    }

    @Override
    public String toString() {
        return text;
    }
}
