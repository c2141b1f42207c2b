package org.apache.cordova.browser.client;

/**
 * document.readyState of a page.
 */
public enum H5Status {
    LOADING("loading"),
    INTERACTIVE("interactive"),
    COMPLETE("complete");

    private final String state;

    H5Status(String state) {
        this.state = state;
    }

    /**
     * The status for a document.readyState value, or null for an unknown value.
     */
    public static H5Status of(String state) {
        for (H5Status status : values()) {
            // Comparing from the constant's side makes a null state match nothing, so it returns
            // null instead of throwing.
            if (status.state.equals(state)) {
                return status;
            }
        }
        return null;
    }
}
