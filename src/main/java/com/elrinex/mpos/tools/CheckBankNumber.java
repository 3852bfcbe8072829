package com.elrinex.mpos.tools;

/**
 * The older screens' name for the card number check of com.renvora.realname.CheckBankNumber.
 */
public class CheckBankNumber extends com.renvora.realname.CheckBankNumber {
}
