package io.flutter.plugins

import android.content.Context
import io.flutter.embedding.engine.FlutterEngine

/**
 * A FlutterEngine that knows its host screen, so bridge plugins can reach it (BasePlugin.getHost).
 */
class ZZCFlutterEngine(context: Context, val host: IFlutterHost) : FlutterEngine(context)
