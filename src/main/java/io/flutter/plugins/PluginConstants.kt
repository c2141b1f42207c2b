/*
 * Defines the bridge channel name, the method names for each direction, and the argument keys. It
 * also holds the state codes and messages that BasePlugin puts into result JSON.
 */
package io.flutter.plugins

const val TAG_FLUTTER_PLUGIN = "FlutterPlugin"
const val CHANNEL_BRIDGE = "zzc.flutter.bridge"
const val BRIDGE_METHOD_FLUTTER_CALL_NATIVE = "callNativePlugin" // flutter调native的方法名
const val BRIDGE_METHOD_NATIVE_CALL_FLUTTER = "onNotification" // native调flutter的方法名
const val ARGUMENT_CLASS = "class"
const val ARGUMENT_METHOD = "method"
const val ARGUMENT_ARGS = "args"
/**
 * State codes are strings: "0" means success, and the others group errors by their leading digit.
 */
const val STATE_SUCCESS = "0"
const val STATE_ERROR_PARAMETER = "101" // 参数缺省或者参数错误
const val STATE_ERROR_CLASS = "102" // 插件不存在
const val STATE_ERROR_METHOD = "103" // 插件方法不存在
const val STATE_ERROR_FORMAT = "301" // 格式解析错误
const val STATE_ERROR_EXCEPTION = "302" // 方法执行异常
const val STATE_ERROR_BUSINESS = "401" // 业务相关错误
const val STATE_ERROR_NO_NET = "601" // 断网了
const val STATE_ERROR_REQUEST = "602" // 请求异常
const val STATE = "state"
const val MESSAGE = "message"
const val DATA = "data"
const val MESSAGE_SUCCESS = "" // 默认无提示
const val MESSAGE_ERROR_PARAMETER = "传入的参数有误"
const val MESSAGE_ERROR_CLASS = "插件不存在"
const val MESSAGE_ERROR_METHOD = "插件不存在此方法"
