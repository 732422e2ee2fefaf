package net.almenex.android.base;

import android.content.Context;

/**
 * An optional part of the SDK that MNet.initModules starts (listed in META-INF/services).
 */
public interface Module {

    void init(Context context);
}
