/*
 * Exposes product identity strings (brand, vendor, version parts, build branch and patch files,
 * tool names) as static constants. Each is read once from the product resource bundle when the
 * class is first initialized.
 */
package com.m.expimp;

import com.m.expimp.common.MResourceBundle;

public class ProductConstants
{
    /**
     * Must stay above the constants below: static initializers run in textual order, so the bundle
     * has to exist before their getValue calls run.
     */
    private static MResourceBundle _productBundle = new MResourceBundle("com.m.expimp.product");

    public static final String BRAND     = _productBundle.getValue("brand");
    public static final String VENDOR    = _productBundle.getValue("vendor");
    public static final String MAJOR     = _productBundle.getValue("major");
    public static final String MINOR     = _productBundle.getValue("minor");
    public static final String REVISION  = _productBundle.getValue("revision");
    public static final String BUILD_BRANCH = _productBundle.getValue("build_branch");
    public static final String BUILD_PATCHFILES = _productBundle.getValue("build_patchfiles");

    public static final String EXP_PRODUCT = _productBundle.getValue("product.exp");
    public static final String IMP_PRODUCT = _productBundle.getValue("product.imp");
    /**
     * Built from VENDOR, so it has to come after VENDOR is initialized.
     */
    public static final String COPYRIGHT = "Copyright(c) 2014 " + VENDOR + ", Co., Ltd. All rights reserved";
}
