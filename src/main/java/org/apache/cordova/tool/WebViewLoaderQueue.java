/*
 * Provides the process-wide loader queue as this subclass. Its private constructor means instances
 * come only from getInstance, which stores the instance in the inherited static
 * sWebViewLoaderQueue.
 */
package org.apache.cordova.tool;

public class WebViewLoaderQueue extends org.apache.cordova.browser.loader.WebViewLoaderQueue {
    private WebViewLoaderQueue(){

    }

    public static WebViewLoaderQueue getInstance(){
        // Replaces the stored queue when it is null or a base-class instance, so the cast on
        // return always succeeds. The second check under the lock stops two threads from both
        // creating one.
        if (sWebViewLoaderQueue == null || !(sWebViewLoaderQueue instanceof WebViewLoaderQueue)){
            synchronized (WebViewLoaderQueue.class) {
                if (sWebViewLoaderQueue == null || !(sWebViewLoaderQueue instanceof WebViewLoaderQueue)) {
                    sWebViewLoaderQueue = new WebViewLoaderQueue();
                }
            }
        }
        return (WebViewLoaderQueue) sWebViewLoaderQueue;
    }

}
