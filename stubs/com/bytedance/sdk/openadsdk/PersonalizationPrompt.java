// Stand-in for the Pangle ad's personalization prompt: the type its callers name.
package com.bytedance.sdk.openadsdk;

public interface PersonalizationPrompt {
}
