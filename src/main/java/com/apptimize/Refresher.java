/*
 * A holder whose one volatile field lets a CacheState reference be swapped and read across
 * threads.
 */
package com.apptimize;

/* The cached state EnvRefreshTask refreshes once the environment is ready */
class Refresher {
    volatile CacheState delegate;
}
