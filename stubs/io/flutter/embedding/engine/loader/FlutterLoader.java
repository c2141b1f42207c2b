// Stand-in for the Flutter embedding (not served): FlutterLoader. Flutter packs the Dart side's
// assets under "flutter_assets/" in the APK's assets; the lookup key is that path.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    private static final String FLUTTER_ASSETS_DIR = "flutter_assets";

    /**
     * The path of a Flutter asset inside the APK's assets, for AssetManager.open.
     */
    public String getLookupKeyForAsset(String asset) {
        return FLUTTER_ASSETS_DIR + "/" + asset;
    }
}
