package cn.aldenix.nsfwptapp.util.transfer;

/**
 * Progress of unpacking an archive, on the main thread: onStart, onProgress per entry (1-based
 * position of total), then onFinish or onError.
 */
public interface TransferCallback {
    void onStart();

    void onProgress(int position, int total);

    void onFinish();

    void onError(String error);
}
