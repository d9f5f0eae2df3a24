// Stand-in for a Pangle dislike reason: a name, possibly with second-level options.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface FilterWord {
    String getName();

    List<FilterWord> getOptions();

    boolean hasSecondOptions();
}
