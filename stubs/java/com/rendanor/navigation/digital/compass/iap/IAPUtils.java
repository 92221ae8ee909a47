// Stand-in for the billing helper (no billing service answers here): nothing is bought, so it
// always answers unpaid.
package com.rendanor.navigation.digital.compass.iap;

public class IAPUtils {
    private static final IAPUtils INSTANCE = new IAPUtils();

    public static IAPUtils getInstance() {
        return INSTANCE;
    }

    public boolean isPremium() {
        return false;
    }
}
