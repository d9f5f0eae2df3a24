/*
 * Empty EventBus event that AdManager posts to let the waiting gated screen continue.
 */
package com.bramerel.edit.lthree.ads;

public class AdCloseEvent {
}
