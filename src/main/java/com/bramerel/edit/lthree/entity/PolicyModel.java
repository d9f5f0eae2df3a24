package com.bramerel.edit.lthree.entity;

/**
 * Reply of the policy server; obj.privContent holds the policy as escaped HTML.
 */
public class PolicyModel {
    public int code;
    /**
     * Null when the reply has no obj, so check it before reading privContent.
     */
    public Obj obj;

    public static class Obj {
        public String privContent;
    }
}
