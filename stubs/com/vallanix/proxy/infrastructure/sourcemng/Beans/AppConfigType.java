// Stand-in for the head unit's source manager SDK: the switch and source types of a request.
package com.vallanix.proxy.infrastructure.sourcemng.Beans;

public class AppConfigType {
    public enum SourceSwitch {
        APP_ON;

        public int getValue() {
            return ordinal();
        }
    }

    public enum SourceType {
        UI;

        public int getValue() {
            return ordinal();
        }
    }
}
