/*
 * Holds all text of one bank loan product as plain strings behind getters, so numbers such as
 * zgsxje reach callers unparsed and must be converted where they are used.
 */
package cn.aldenix.nsfwptapp.model;

import java.io.Serializable;

/**
 * One bank's loan product in full (amount zgsxje in yuan, term qx like "12个月"). Passed between
 * screens as a Serializable extra.
 */
public class TaxLoanBankDetailInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps extras readable when fields are added; without it Java
     * derives an id from the class shape, and a mismatch throws InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All fields are Strings and therefore Serializable, so the whole object can be written; a
     * field absent from the source data stays null, and its getter returns null.
     */
    private String bankname, iconurl, bgurl, cpsm, cptd, sydx, zgsxje, dkfs, dkqx, dkll, jkyt, hkfs;
    private String qyqk, sqrqk, nsxy, jjfw, cwqk, swqk, sqzl, cknh, qx;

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
