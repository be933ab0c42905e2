package cn.aldenix.nsfwptapp.model;

/**
 * The user's default taxpayer: the one the app acts for. Fields are never null; the no-argument
 * instance (all empty) stands for "no default".
 */
public class DefaultEnterprise {
    private String taxpayerNumber = "";
    private String taxpayerName = "";
    private String contactRoleDm = "";
    private String taxofficeCode = "";

    public DefaultEnterprise() {
    }

    public DefaultEnterprise(TaxpayerModel taxpayer) {
        taxpayerNumber = valueOf(taxpayer.getTaxpayerNumber());
        taxpayerName = valueOf(taxpayer.getTaxpayerName());
        contactRoleDm = valueOf(taxpayer.getContactRoleDm());
        taxofficeCode = valueOf(taxpayer.getTaxofficeCode());
    }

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
