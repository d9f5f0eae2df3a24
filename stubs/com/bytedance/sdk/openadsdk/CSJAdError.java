// Stand-in for the Pangle splash-ad error: the type its callers name.
package com.bytedance.sdk.openadsdk;

public final class CSJAdError {
}
