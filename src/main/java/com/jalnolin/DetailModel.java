package com.jalnolin;

/**
 * The variable DetailItemBinding holds (mDetailModel). No screen binds it yet, so it has no members.
 */
public class DetailModel {
}
