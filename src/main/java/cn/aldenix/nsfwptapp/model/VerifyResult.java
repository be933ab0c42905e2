/*
 * Holds one success flag, false until set, read through isResultState.
 */
package cn.aldenix.nsfwptapp.model;

public class VerifyResult {
    private boolean resultState;

    /**
     * 返回结果状态，true 成功，false失败
     *
     */
    public boolean isResultState() {
        return resultState;
    }
}
