/*
 * Holds the four fields of the default taxpayer, either copied from a TaxpayerModel or read back
 * from JSON by AppContext, and returns each of them as a non-null string.
 */
package cn.aldenix.nsfwptapp.model;

/**
 * The user's default taxpayer, the one the app acts for; the no-argument instance (all empty) means none.
 */
public class DefaultEnterprise {
    private String taxpayerNumber;
    private String taxpayerName;
    private String contactRoleDm;
    private String taxofficeCode;

    public DefaultEnterprise() {
    }

    public DefaultEnterprise(TaxpayerModel taxpayer) {
        taxpayerNumber = taxpayer.getTaxpayerNumber();
        taxpayerName = taxpayer.getTaxpayerName();
        contactRoleDm = taxpayer.getContactRoleDm();
        taxofficeCode = taxpayer.getTaxofficeCode();
    }

    /**
     * Maps null to "", so callers such as BoundTaxpayerAdapter can call length() or equals() on
     * any getter's result.
     */
    private static String valueOf(String s) {
        return s == null ? "" : s;
    }

    public String getTaxpayerNumber() {
        return valueOf(taxpayerNumber);
    }

    public String getTaxpayerName() {
        return valueOf(taxpayerName);
    }

    public String getContactRoleDm() {
        return valueOf(contactRoleDm);
    }

    public String getTaxofficeCode() {
        return valueOf(taxofficeCode);
    }
}
