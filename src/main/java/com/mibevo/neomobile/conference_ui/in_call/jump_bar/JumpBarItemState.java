/*
 * The three states a jump bar item can be in; OFF means offered but not on.
 */
package com.mibevo.neomobile.conference_ui.in_call.jump_bar;

/** ON: the item's feature is on (microphone live, camera sending, mode active); DISABLED: not offered. */
public enum JumpBarItemState {
    ON, OFF, DISABLED
}
