/*
 * Boolean provider that reads and writes its value in a bundle under the configured value key,
 * with false as the reset value.
 */
package com.vallanix.soavb.foundation.provider;

import android.os.Bundle;

import java.util.Optional;

public class ViewBinderProviderBoolean extends AbstractViewBinderProvider<Boolean> {
    private ViewBinderProviderBoolean(Builder builder) {
        super(builder);
    }

    @Override
    public Optional<Boolean> getBundleValue(Bundle bundle) {
        // The containsKey check keeps a missing key apart from a stored false, since getBoolean
        // returns false for both.
        return bundle.containsKey(getValueKey()) ? Optional.of(bundle.getBoolean(getValueKey())) : Optional.empty();
    }

    @Override
    public Bundle putBundleValue(Bundle bundle, Boolean value) {
        // The value is unboxed, so null throws; ActionProxy treats that as a failed set.
        bundle.putBoolean(getValueKey(), value);
        return bundle;
    }

    @Override
    public Boolean getResetValue() {
        return false;
    }

    public static final class Builder extends AbstractViewBinderProvider.Builder<Boolean> {
        @Override
        protected ViewBinderProviderBoolean _build_item() {
            return new ViewBinderProviderBoolean(this);
        }
    }
}
