package cn.aldenix.nsfwptapp.util.transfer;

/**
 * Progress of one transfer (an archive being unpacked). Every method is called on the main thread:
 * onStart first, then onProgress per written entry, then either onFinish or onError.
 */
public interface TransferCallback {
    void onStart();

    /**
     * @param position entries done so far (1-based)
     * @param total    entries in the archive
     */
    void onProgress(int position, int total);

    void onFinish();

    void onError(String error);
}
