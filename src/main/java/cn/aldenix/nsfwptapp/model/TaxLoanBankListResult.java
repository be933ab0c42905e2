package cn.aldenix.nsfwptapp.model;

import java.util.List;

/**
 * The banks offering loans in one city, as the bank list endpoint answers them.
 */
public class TaxLoanBankListResult {
    private List<TaxLoanBank> data;

    public List<TaxLoanBank> getData() {
        return data;
    }

    /** One bank product: rate cknh, loan type dkfs, highest amount sxjezg in yuan, term qx. */
    public static class TaxLoanBank {
        private String code, name, cknh, dkfs, sxjezg, qx, icon, imgBack;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getCknh() {
            return cknh;
        }

        public String getDkfs() {
            return dkfs;
        }

        public String getSxjezg() {
            return sxjezg;
        }

        public String getQx() {
            return qx;
        }

        public String getIcon() {
            return icon;
        }

        public String getImgBack() {
            return imgBack;
        }
    }
}
