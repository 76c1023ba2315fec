/*
 * Replacement for the Vimeo extractor library, which no registry serves (stubs/, see README).
 */
package uk.breedrapps.vimeoextractor;

import java.util.Map;

public class VimeoVideo {
    private final Map<String, String> streams;

    VimeoVideo(Map<String, String> streams) {
        this.streams = streams;
    }

    /**
     * The stream URLs by quality, such as "720p".
     */
    public Map<String, String> getStreams() {
        return streams;
    }
}
