/*
 * Four connection states, from Disconnected through Authenticating to Connected.
 */
package com.welreza.mylesdk;

public enum TapConnectionStatus
{
    Disconnected,
    Connecting,
    Authenticating,
    Connected,
}
