package org.apache.cordova.browser.client;

/**
 * Load state of one web view: -1 error, 0 idle, 1 waiting in the queue, 2 loading, 3 interactive,
 * 4 complete.
 */
public class ClientInfo {
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_INTERACTIVE = 3;
    public static final int STATUS_COMPLETE = 4;

    private int webStatus = STATUS_IDLE;
    /**
     * Starts true and is cleared at the first real page start in XWebViewClient, so it tells
     * whether any page has started in this web view.
     */
    private boolean neverLoad = true;
    private boolean shouldRefreshPreviousPage;

    public void setWebStatus(int webStatus) {
        // Any int is stored; a value outside the constants above matches none of the queries
        // below.
        this.webStatus = webStatus;
    }

    /**
     * The page's document can be used: interactive or complete.
     */
    public boolean canInteractive() {
        // Error, idle, waiting and loading all read false.
        return webStatus == STATUS_INTERACTIVE || webStatus == STATUS_COMPLETE;
    }

    public boolean isComplete() {
        return webStatus == STATUS_COMPLETE;
    }

    public boolean isLoading() {
        return webStatus == STATUS_LOADING;
    }

    public boolean isError() {
        return webStatus == STATUS_ERROR;
    }

    public boolean isWaitting() {
        return webStatus == STATUS_WAITING;
    }

    public boolean isNeverLoad() {
        return neverLoad;
    }

    public void setNeverLoad(boolean neverLoad) {
        this.neverLoad = neverLoad;
    }

    /**
     * Set when this page opened a new page that asks for the previous page to be refreshed.
     */
    public boolean shouldRefreshPreviousPage() {
        return shouldRefreshPreviousPage;
    }

    public void setShouldRefreshPreviousPage(boolean shouldRefreshPreviousPage) {
        this.shouldRefreshPreviousPage = shouldRefreshPreviousPage;
    }
}
