/*
 * Empty EventBus event that AdManager posts when it skips the interstitial load.
 */
package com.bramerel.edit.lthree.ads;

public class AdDialogCloseEvent {

}
