/* Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which is not served here:
   the error of a failed load or show. */
package com.applovin.mediation;

public interface MaxError {
    String getMessage();
}
