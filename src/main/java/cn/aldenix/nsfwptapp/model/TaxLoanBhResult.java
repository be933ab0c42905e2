package cn.aldenix.nsfwptapp.model;

/**
 * The answer to a loan application: the new order's number.
 */
public class TaxLoanBhResult {

    private String bh;

    public String getBh() {
        return bh;
    }
}
