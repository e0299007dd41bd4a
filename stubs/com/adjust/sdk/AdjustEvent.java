// Stand-in for the Adjust SDK (not served here): the called members only.
package com.adjust.sdk;

public final class AdjustEvent {
    final String token;
    String revenue = "";

    public AdjustEvent(String token) {
        this.token = token;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = " revenue " + revenue + " " + currency;
    }
}
