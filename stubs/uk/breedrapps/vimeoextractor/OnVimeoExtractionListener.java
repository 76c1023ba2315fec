/*
 * Replacement for the Vimeo extractor library, which no registry serves (stubs/, see README).
 */
package uk.breedrapps.vimeoextractor;

public interface OnVimeoExtractionListener {
    void onSuccess(VimeoVideo video);

    void onFailure(Throwable throwable);
}
