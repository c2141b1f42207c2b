// Stand-in for the JPush SDK (not served): a command result, only logged by the receiver.
package cn.jpush.android.api;

public class CmdMessage {
}
