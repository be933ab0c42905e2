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

    /**
     * One bank product row: code, name, rate, loan type, highest amount in yuan, term and images.
     */
    public static class TaxLoanBank {
        private String code;
        private String name;
        /** 年化利率 */
        private String cknh;
        /** 贷款方式 */
        private String dkfs;
        /** 授信金额最高（元），e.g. "3000000" */
        private String sxjezg;
        /** 期限，e.g. "36个月" */
        private String qx;
        private String icon;
        private String imgBack;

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
