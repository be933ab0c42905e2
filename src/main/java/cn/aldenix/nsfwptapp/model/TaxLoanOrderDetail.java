package cn.aldenix.nsfwptapp.model;

/**
 * One loan application (order) of the user.
 */
public class TaxLoanOrderDetail {

    /** 审批单号 */
    private String bh;
    /** 企业名称 */
    private String nsrmc;
    /** 融资类型 */
    private String rzlx;
    /** 融资金额（元），a plain integer string */
    private String rzje;
    /** 贷款期限（月） */
    private String dkqx;
    /** 期望到账日期 */
    private String qwdzrq;
    /** 借款用途 */
    private String jkyt;
    /** 联系电话 */
    private String lxdh;
    /** 申请时间 */
    private String sqsj;
    /** 状态, e.g. "已申请", "已取消" */
    private String action;

    public String getBh() {
        return bh;
    }

    public String getNsrmc() {
        return nsrmc;
    }

    public String getRzlx() {
        return rzlx;
    }

    public String getRzje() {
        return rzje;
    }

    public String getDkqx() {
        return dkqx;
    }

    public String getQwdzrq() {
        return qwdzrq;
    }

    public String getJkyt() {
        return jkyt;
    }

    public String getLxdh() {
        return lxdh;
    }

    public String getSqsj() {
        return sqsj;
    }

    public String getAction() {
        return action;
    }
}
