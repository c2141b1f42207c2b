// Stand-in for the Meizu push SDK (not served): a status the receiver only logs or passes on.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
}
