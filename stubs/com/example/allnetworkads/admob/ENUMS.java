/* Stand-in for the ad library's native ad options, which no registry here serves. */
package com.example.allnetworkads.admob;

public enum ENUMS {
    SMALL_ADS,
    BLACK
}
