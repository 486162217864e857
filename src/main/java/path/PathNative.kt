package path

internal abstract class PathNative {

    companion object {
        // Load the native library required for this functionality
        init {
            // Runs once, when PathNative is first initialized, so the native library is loaded
            // before any subclass can make a native call.
            System.loadLibrary("androidx.graphics.path")
        }
    }
}
