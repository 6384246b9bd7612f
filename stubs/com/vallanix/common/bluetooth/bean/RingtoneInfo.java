// Stand-in for the head unit's Bluetooth SDK: a ringtone bean, named in the settings view.
package com.vallanix.common.bluetooth.bean;

public class RingtoneInfo {
}
