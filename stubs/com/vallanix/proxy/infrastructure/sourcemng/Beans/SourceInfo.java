// Stand-in for the head unit's source manager SDK: the app a switch request names.
package com.vallanix.proxy.infrastructure.sourcemng.Beans;

public class SourceInfo {
    private final String _package_name;
    private final int _source_switch;
    private final int _source_type;

    public SourceInfo(String package_name, int source_switch, int source_type) {
        _package_name = package_name;
        _source_switch = source_switch;
        _source_type = source_type;
    }

    @Override
    public String toString() {
        return _package_name + ", " + _source_switch + ", " + _source_type;
    }
}
