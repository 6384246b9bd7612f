/*
 * String provider that reads and writes its value under the configured value key, with the empty
 * string as the reset value.
 */
package com.vallanix.soavb.foundation.provider;

import android.os.Bundle;

import java.util.Optional;

public class ViewBinderProviderString extends AbstractViewBinderProvider<String> {
    private ViewBinderProviderString(Builder builder) {
        super(builder);
    }

    @Override
    public Optional<String> getBundleValue(Bundle bundle) {
        // ofNullable means a key present but mapped to null also yields empty, so such a bundle
        // counts as carrying no value.
        return bundle.containsKey(getValueKey()) ? Optional.ofNullable(bundle.getString(getValueKey())) : Optional.empty();
    }

    @Override
    public Bundle putBundleValue(Bundle bundle, String value) {
        // A null value is stored as given; reading it back then yields an empty Optional.
        bundle.putString(getValueKey(), value);
        return bundle;
    }

    @Override
    public String getResetValue() {
        return "";
    }

    public static final class Builder extends AbstractViewBinderProvider.Builder<String> {
        @Override
        protected ViewBinderProviderString _build_item() {
            return new ViewBinderProviderString(this);
        }
    }
}
