package cn.aldenix.nsfwptapp.model;

import java.io.Serializable;

/**
 * One bank's loan product in full. Passed between screens as a Serializable extra.
 */
public class TaxLoanBankDetailInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String bankname;
    private String iconurl;
    private String bgurl;
    /** 产品说明 / 产品特点 / 适用对象 */
    private String cpsm;
    private String cptd;
    private String sydx;
    /** 最高授信金额（元），a plain integer string */
    private String zgsxje;
    /** 贷款方式 / 贷款期限 / 贷款利率 / 借款用途 / 还款方式 */
    private String dkfs;
    private String dkqx;
    private String dkll;
    private String jkyt;
    private String hkfs;
    /** 企业情况 / 申请人情况 / 纳税信用 / 经营范围 / 财务情况 / 税务情况 */
    private String qyqk;
    private String sqrqk;
    private String nsxy;
    private String jjfw;
    private String cwqk;
    private String swqk;
    /** 申请资料 */
    private String sqzl;
    /** 年化利率, shown with "%" */
    private String cknh;
    /** 期限, e.g. "36个月" */
    private String qx;

    public String getBankname() {
        return bankname;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getBgurl() {
        return bgurl;
    }

    public String getCpsm() {
        return cpsm;
    }

    public String getCptd() {
        return cptd;
    }

    public String getSydx() {
        return sydx;
    }

    public String getZgsxje() {
        return zgsxje;
    }

    public String getDkfs() {
        return dkfs;
    }

    public String getDkqx() {
        return dkqx;
    }

    public String getDkll() {
        return dkll;
    }

    public String getJkyt() {
        return jkyt;
    }

    public String getHkfs() {
        return hkfs;
    }

    public String getQyqk() {
        return qyqk;
    }

    public String getSqrqk() {
        return sqrqk;
    }

    public String getNsxy() {
        return nsxy;
    }

    public String getJjfw() {
        return jjfw;
    }

    public String getCwqk() {
        return cwqk;
    }

    public String getSwqk() {
        return swqk;
    }

    public String getSqzl() {
        return sqzl;
    }

    public String getCknh() {
        return cknh;
    }

    public String getQx() {
        return qx;
    }
}
