// Stand-in for the head unit's phone link SDK: the phone link sources.
package com.vallanix.phonelinkproxy;

public class PhoneLinkConstants {
    public enum SourceDef {
        HICAR;

        public int value() {
            return ordinal();
        }
    }
}
