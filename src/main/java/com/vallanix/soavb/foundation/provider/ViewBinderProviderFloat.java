/*
 * Float provider that reads and writes its value under the configured value key, with 0 as the
 * reset value.
 */
package com.vallanix.soavb.foundation.provider;

import android.os.Bundle;

import java.util.Optional;

public class ViewBinderProviderFloat extends AbstractViewBinderProvider<Float> {
    private ViewBinderProviderFloat(Builder builder) {
        super(builder);
    }

    @Override
    public Optional<Float> getBundleValue(Bundle bundle) {
        // containsKey tells a missing key apart from a stored 0, which getFloat also returns when
        // the key is absent.
        return  bundle.containsKey(getValueKey()) ? Optional.of(bundle.getFloat(getValueKey())) : Optional.empty();
    }

    @Override
    public Bundle putBundleValue(Bundle bundle, Float value) {
        // The value is unboxed, so null throws here and ActionProxy rolls the set back.
        bundle.putFloat(getValueKey(), value);
        return bundle;
    }

    @Override
    public Float getResetValue() {
        return 0f;
    }

    public static final class Builder extends AbstractViewBinderProvider.Builder<Float> {
        @Override
        protected ViewBinderProviderFloat _build_item() {
            return new ViewBinderProviderFloat(this);
        }
    }
}
