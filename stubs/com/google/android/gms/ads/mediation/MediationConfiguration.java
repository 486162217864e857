/* Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here:
   the settings of one mediation adapter, handed to Adapter.initialize. */
package com.google.android.gms.ads.mediation;

public class MediationConfiguration {
}
