/*
 * Two constants, one for each persisted queue.
 */
package com.apptimize;

/* The SDK's persisted work queues */
enum QueueName {
    REST,
    TIMER
}
