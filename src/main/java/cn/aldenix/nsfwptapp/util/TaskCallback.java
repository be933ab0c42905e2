/*
 * Abstract callback for asynchronous tasks: subclasses must implement onSuccess, and every other
 * lifecycle and error hook defaults to doing nothing, so they override only what they need.
 */
package cn.aldenix.nsfwptapp.util;

public abstract class TaskCallback<T> {
    public abstract void onSuccess(T t);

    /**
     * 开始执行前
     */
    public void onStart() {
    }

    /**
     * 错误返回信息
     *
     * @param errorNo
     * @param strMsg
     */
    public void onError(int errorNo, String strMsg) {
    }

    public void onResult(boolean success, int code, String msg) {
    }

    /**
     * 完成后
     */
    public void onFinish() {
    }

    public void onFailure(int errno, String strMsg) {
    }

}
