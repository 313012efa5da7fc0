package com.jalnolin;

/**
 * The variable ProfileBinding holds (mViewModel). No screen binds it yet, so it has no members.
 */
public class ProfileViewModel {
}
