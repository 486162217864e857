/* Stand-in for the Fyber FairBid SDK (com.fyber:fairbid-sdk), which is not served here:
   the data of a shown ad. No ad is shown here. */
package com.fyber.fairbid.ads;

public interface ImpressionData {
}
