/*
 * Body for sendDevice, giving a device's mac and hardware version.
 */
package com.cybedex.net.request

data class DeviceRequest(
        val mac: String,
        val hardwareVersion: String
)
