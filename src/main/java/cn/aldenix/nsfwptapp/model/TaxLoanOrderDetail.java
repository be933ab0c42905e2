package cn.aldenix.nsfwptapp.model;

/**
 * One loan application of the user: number bh, enterprise, type, amount rzje in yuan, term dkqx in
 * months, wished date, purpose, phone, time applied and status action (已申请, 已取消).
 */
public class TaxLoanOrderDetail {
    private String bh, nsrmc, rzlx, rzje, dkqx, qwdzrq, jkyt, lxdh, sqsj, action;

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
