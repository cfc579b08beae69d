/* Stand-in for DashBoard's marker of a device that the user may always remove. */
package com.tallarix.gear.device;

public interface IAlwaysRemovableDevice {
}
