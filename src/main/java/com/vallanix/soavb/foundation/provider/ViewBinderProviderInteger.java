/*
 * Integer provider that reads and writes its value under the configured value key, with 0 as the
 * reset value.
 */
package com.vallanix.soavb.foundation.provider;

import android.os.Bundle;

import java.util.Optional;

public class ViewBinderProviderInteger extends AbstractViewBinderProvider<Integer> {
    /**
     * Protected, unlike the other providers' constructors, so subclasses can extend this provider.
     */
    protected ViewBinderProviderInteger(Builder builder) {
        super(builder);
    }

    @Override
    public Optional<Integer> getBundleValue(Bundle bundle) {
        // containsKey tells a missing key apart from a stored 0, which getInt also returns when
        // the key is absent.
        return  bundle.containsKey(getValueKey()) ? Optional.of(bundle.getInt(getValueKey())) : Optional.empty();
    }

    @Override
    public Bundle putBundleValue(Bundle bundle, Integer value) {
        bundle.putInt(getValueKey(), value);
        return bundle;
    }

    @Override
    public Integer getResetValue() {
        return 0;
    }

    public static final class Builder extends AbstractViewBinderProvider.Builder<Integer> {
        @Override
        protected ViewBinderProviderInteger _build_item() {
            return new ViewBinderProviderInteger(this);
        }
    }
}
