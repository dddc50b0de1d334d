package com.apptimize;

// Owner of a StyleCollector.
interface StyleProvider {
}
