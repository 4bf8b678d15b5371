/*
 * Stand-in for the root check of the serial-port library (not served). Root can't be had here, so
 * it never grants root permission.
 */
package com.jaltedor.serialport;

public class RootHelper
{
    public boolean hasRootPermission()
    {
        return false;
    }
}
