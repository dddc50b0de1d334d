package com.apptimize;

// Owner of an SdkParametersCollector.
interface SdkParametersManager {
}
